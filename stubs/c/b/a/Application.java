// Stand-in for libGDX's Application: hands on to the real com.badlogic.gdx.Gdx.app when one is running.
package c.b.a;

public class Application {

    public enum ApplicationType {
        Android,
        Desktop,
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

    /** The headless backend and a plain JVM both count as Desktop. */
    public ApplicationType getType() {
        if (com.badlogic.gdx.Gdx.app == null)
            return ApplicationType.Desktop;
        switch (com.badlogic.gdx.Gdx.app.getType()) {
            case Android:
                return ApplicationType.Android;
            case WebGL:
                return ApplicationType.WebGL;
            case iOS:
                return ApplicationType.iOS;
            default:
                return ApplicationType.Desktop;
        }
    }

    /** Runs the runnable on the application thread before the next frame; with no application running, at once. */
    public void postRunnable(Runnable runnable) {
        if (com.badlogic.gdx.Gdx.app != null)
            com.badlogic.gdx.Gdx.app.postRunnable(runnable);
        else
            runnable.run();
    }
}
