// Stand-in for libGDX's Application: hands on to the real com.badlogic.gdx.Gdx.app when one is running.
package c.b.a;

public class Application {

    /** The real ApplicationType's values, in its order. */
    public enum ApplicationType {
        Android,
        Desktop,
        HeadlessDesktop,
        Applet,
        WebGL,
        iOS
    }

    /** exit: asks the running application to stop after the current frame. */
    public void a() {
        if (com.badlogic.gdx.Gdx.app != null)
            com.badlogic.gdx.Gdx.app.exit();
    }

    /** getGraphics */
    public h_2 c() {
        return g_2.b;
    }

    /** The running application's type (the headless backend is HeadlessDesktop); a plain JVM counts as Desktop. */
    public ApplicationType getType() {
        if (com.badlogic.gdx.Gdx.app == null)
            return ApplicationType.Desktop;
        return ApplicationType.valueOf(com.badlogic.gdx.Gdx.app.getType().name());
    }

    /** Runs the runnable on the application thread before the next frame; with no application running, at once. */
    public void postRunnable(Runnable runnable) {
        if (com.badlogic.gdx.Gdx.app != null)
            com.badlogic.gdx.Gdx.app.postRunnable(runnable);
        else
            runnable.run();
    }
}
