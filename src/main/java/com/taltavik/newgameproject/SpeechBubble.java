/*
 * Shows a message inside a nine-patch bubble and types it out one character at a time. readParams
 * takes the message, typing interval, start visibility and end delay from map attributes, and
 * initBubble then sizes the bubble to the measured text and wraps the text into a TextBox; the
 * no-argument constructor uses fixed defaults instead. Switch events show the bubble and restart
 * typing, or hide it. Each update advances charIndex and lineIndex on typeTimer ticks, and paint
 * draws only the lines reached so far. After the last line is done, endTimer runs and then
 * activates the switch looked up in onAllObjectsCreated, if one was named.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.TextLine;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.platform.Bitmap;

public class SpeechBubble extends GameObject {
    public TextBox textBox;
    public int charIndex;
    public int lineIndex;
    public Timer typeTimer;
    public String message;
    public Timer endTimer;
    public Switch_v2 endSwitch;
    public Color skin;
    public NinePatchDrawable bubbleSprite;
    public int width = 400;
    public int height = 150;

    public SpeechBubble(EntityMapInfo data) {
        // readParams must run before initBubble, because initBubble measures and wraps the message
        // that readParams sets.
        super(363, data);
        readParams();
        initBubble();
    }

    public SpeechBubble() {
        super(363);
        message = "Hello";
        typeTimer = new Timer(0.1f);
        endTimer = new Timer(3);
        initBubble();
    }

    /**
     * In the no-argument constructor this runs without readParams, on the defaults set there.
     */
    public final void initBubble() {
        skin = new Color(Color.WHITE);
        bubbleSprite = GuiViewAssetCacher.speechBubble;
        // The bubble width follows the measured text width, clamped to 400 to 700: text measuring
        // 900 gives 700, and text measuring 250 gives 400.
        width = (int) Utility.clamp(400.0f, 700.0f, GuiViewAssetCacher.font.measureWidth(message));
        // Text wraps at 85% of the bubble width, so a 400-wide bubble wraps lines at 340.
        textBox = new TextBox(GuiViewAssetCacher.font, (int) (0.85f * width), message, 1, 4, 1.8f, 12, null, null);
        // Height is the wrapped text height plus a 100 margin, at least 150: a text height of 80
        // gives 180, and 30 gives 150.
        height = (int) Utility.clamp(150.0f, 9999.0f, textBox.height + 100);
        // Typing restarts from the first character of the first line.
        lineIndex = 0;
        charIndex = 0;
    }

    public final void readParams() {
        message = entityMapInfo.attributes.getOrDefault("message", "Hello");
        // Float.parseFloat accepts the trailing "f" in the default, so the default interval parses
        // as 0.1.
        float interval = Float.parseFloat(entityMapInfo.attributes.getOrDefault("interval", "0.1f"));
        typeTimer = new Timer(interval);
        // The default "true" makes the bubble start hidden, and paint draws nothing while hidden.
        hidden = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("hide", "true"));
        // endInterval is the delay between the last character appearing and the end switch firing.
        float endInterval = Float.parseFloat(entityMapInfo.attributes.getOrDefault("endInterval", "3"));
        endTimer = new Timer(endInterval);
    }

    @Override
    public void onAnimationEvent(int id, float value, String text) {

    }

    @Override
    public void updateBounds() {
        // The box spans width around position.x and height around position.y. A 400-wide bubble
        // at x 1000 spans 800 to 1200.
        left = position.x - width / 2;
        right = position.x + width / 2;
        top = position.y - height / 2;
        bottom = position.y + height / 2;
    }

    @Override
    public void lateUpdate() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void update() {
        updateTyping();
    }

    @Override
    public void onSwitchStringEvent(Switch_v2 origin, String attribute, String value) {
        // The string form needs the value "true" for both attributes and restarts typing from the
        // first character even if the bubble is already shown.
        if (attribute.equals("activate")) {
            if (Boolean.parseBoolean(value)) {
                this.hidden = false;
                lineIndex = 0;
                charIndex = 0;
                typeTimer.start();
            }
        } else if (attribute.equals("deactivate")) {
            if (Boolean.parseBoolean(value)) {
                this.hidden = true;
                typeTimer.stop();
            }
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 origin, String attribute, float value) {
        if (attribute.equals("activate")) {
            // The numeric form activates only for value 1 and only while hidden, so an already
            // shown bubble keeps its typing progress, and deactivate hides it for any value.
            if (value == 1) {
                if (this.hidden == true) {
                    this.hidden = false;
                    lineIndex = 0;
                    charIndex = 0;
                    typeTimer.start();
                }

            }
        } else if (attribute.equals("deactivate")) {
            this.hidden = true;
            typeTimer.stop();

        }
    }

    public final void updateTyping() {

        //Increasing charIndex numbers

        if (typeTimer.update()) {
            // Each tick reveals one more character. When charIndex reaches the current line's
            // length, typing moves to the next line at index 0. For lines "Hi" and "there", two
            // ticks finish "Hi" and set lineIndex 1, charIndex 0.
            charIndex++;

            TextLine[] lines = textBox.getLines();
            TextLine currentLine = lines[lineIndex];
            int currentLineLength = currentLine.text.length();

            if (charIndex == currentLineLength) {
                lineIndex++;
                // Past the last line, lineIndex equals lines.length, so drawText shows every line
                // in full while the bubble waits on endTimer.
                if (lineIndex == lines.length) {
                    typeTimer.stop();
                    endTimer.start();
                } else {
                    charIndex = 0;
                }
            }
        }

        if (endTimer.update()) {
            // Stopping endTimer right away makes the end switch fire once for each completed
            // message.
            endTimer.stop();
            if (endSwitch != null) {
                endSwitch.activate();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPos) {
        if (hidden == true) {
            return;
        }

        // Positions are turned into screen space by subtracting the camera, and the text is placed
        // 50 below the bubble's top plus half the text height.
        float xPos = position.x - cameraPos.x;
        float yPos = position.y - cameraPos.y;

        //draw bubble
        bubbleSprite.tint(skin).draw(batch, xPos - width / 2, yPos - height / 2, width, height);

        //draw text
        drawText(batch, xPos, yPos - height / 2.0f + 50 + textBox.height / 2.0f, 1, 255, 255, 255, 255);
    }

    @Override
    public void onAnimationComplete(int animId) {

    }

    public void drawText(PolygonSpriteBatch batch, float xpos, float yPos, float scale, int red, int green, int blue, int alpha) {

        //loop through the lines
        TextLine[] lines = textBox.getLines();
        // Lines after lineIndex are not drawn yet, and the line at lineIndex is cut to its first
        // charIndex characters.
        for (int i = 0; i < lines.length; i++) {
            //Stop after the current line
            if (i > lineIndex) {
                break;
            }
            String text = lines[i].text;
            if (i == lineIndex) {
                //Draw only a subpart of the string
                text = text.substring(0, charIndex);
            }
            //Some lines have highlight ranges. So we can't simply draw the string.
            if (lines[i].highlightRanges == null) {
                // The caller's scale is multiplied by the TextBox's own scale. Each line is placed
                // at its stored offset from the given centre.
                textBox.font.drawColorScaled(text, batch, xpos + lines[i].offsetX,
                        yPos + lines[i].offsetY, red, green, blue, alpha, scale * textBox.getScale());
            } else {
                textBox.font.drawWithColorRanges(text, batch, xpos + lines[i].offsetX,
                        yPos + lines[i].offsetY, lines[i].highlightRanges, scale * textBox.getScale(), scale * textBox.getScale());
            }
        }
        // draw a box around the textBox
        if (Debug.debugDraw) {
            // The debug rectangle uses the bubble's full width and height around the text anchor
            // point.
            Bitmap.drawRect(batch, xpos - width / 2, yPos - height / 2, width, height, 195, 195, 195, 150);
            Bitmap.drawPoint(batch, xpos, yPos);
            Bitmap.drawString(batch, "TextBox", xpos - width / 2, yPos - height / 2);
        }
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void onAllObjectsCreated() {
        super.onAllObjectsCreated();
        // The end switch is looked up here rather than in readParams so that map entities created
        // after this bubble can be found. The named entity must be a Switch_v2, or the cast
        // throws.
        if (entityMapInfo.attributes.containsKey("endSwitchToActivate")) {
            String switchName = entityMapInfo.attributes.get("endSwitchToActivate");
            endSwitch = (Switch_v2) PolygonMap.entityMap.get(switchName);
        }
    }
}
