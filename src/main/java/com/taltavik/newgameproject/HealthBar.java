/*
 * Draws an entity's health in one of two ways: a small bar that follows a bone above the entity in
 * world space, or a vertical HUD bar at the left or right screen edge; key selects which. setup
 * runs once after construction, then update runs each frame and renderWorld or renderHud draws,
 * depending on mode. update eases displayedRatio toward the owner's HP and displayedHp toward a
 * matching 0–255 value. updateAlpha shows the bar after an HP change and fades it once fadeTimer
 * fires. The HUD mode takes its colours, layered fill and layer count from a MultiColourHealthBar
 * built for the owner's maxHP.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HealthBar{
	
	public boolean animateIn;
	public SpineSkeleton skeleton;
	public boolean disposed=false;
	public boolean hasSkeleton;
	public Bone rotationBone;
	public boolean disabled;
	public Bone hpBarBone;
	
	public float maxHealthValue;
	public Point position;
	/**
	 * Despite its name, this holds an HP value eased toward owner.currentHP; drawing divides it by
	 * owner.maxHP to get the fill fraction.
	 */
	public float displayedRatio;  
	public int showMode;
	public Entity owner;
	public Timer fadeTimer;
	public int alpha=255;
	public int fadeAlpha;
	public float lastHealth;
	public Bitmap hpBarImage;
	public float displayedHp;
	/**
	 * Compared with the Constants.SHOW_HP_BAR values to choose HUD left, HUD right or above-entity
	 * mode.
	 */
	public int key;
	public float fillRatio,xOffset;
	public MultiColourHealthBar colourBar;


	public HealthBar(Entity owner,String entityType,Point position)
	{
		this.key = PlatformService.getId(entityType);
		this.position = new Point(position);    //clone the position so that changes from here do not propagate to original position
		this.owner = owner;
		alpha = 255;
		fadeTimer = new Timer(1f);

	}

	/**
	 * Deallocates the owner entity as well as the bar's own objects, then drops every reference.
	 * Each release is null-guarded, so a partly set-up bar can be disposed.
	 */
	public void dispose(){
		if(disposed){
			return;
		}
		
		disposed=true;
		if(owner !=null) {
			owner.deallocate();
		}
		owner = null;
		
		if(position != null) {
			position.deallocate();
		}
		position = null;
		
		if (skeleton != null) {
			skeleton.dispose();
		}
		skeleton = null;
		rotationBone = null;
		hpBarBone = null;

		if (colourBar != null)
		{
			colourBar.deallocate();
		}
		colourBar = null;
		
		disposed=false;
	}

	public final void updateAlpha() {
		// A change in HP since the last frame restarts the fade timer and sets the target alpha to
		// fully opaque. When the timer fires the target drops to 0, so the bar fades after a
		// stretch with no damage or healing.
		if(lastHealth != owner.currentHP)
		{
			fadeTimer.start();
			fadeAlpha = 255;
		}
		// Alpha moves toward the target in steps scaled by frame time instead of jumping.
		alpha = (int) Utility.lerp(alpha, fadeAlpha, 0.1f * owner.deltaTime);
		if(fadeTimer.update(owner.deltaTime))
		{
			fadeAlpha = 0;
		}
		lastHealth = owner.currentHP;
	}

	public boolean shouldShow() {
		return key == Constants.SHOW_HP_BAR.HUD_RIGHT || key == Constants.SHOW_HP_BAR.HUD_LEFT; 
	}

	public void setup()
	{
		if(key == Constants.SHOW_HP_BAR.HUD_RIGHT || key == Constants.SHOW_HP_BAR.HUD_LEFT)
		{
			boolean leftSide = key == Constants.SHOW_HP_BAR.HUD_LEFT;

			// The HUD bar sits 4% in from the chosen edge and at 66% of screen height.
			position.x = GameManager.screenWidth * (leftSide?0.04f:0.96f);
			position.y = GameManager.screenHeight * 0.66f;
			// Here fillRatio scales the fill image's height to the frame's height; for example, a
			// 200-pixel frame and a 100-pixel fill give 2.
			fillRatio = BitmapCacher.hudHealthBarFrame.getHeight()/ BitmapCacher.hudHealthBarFill.getHeight();
			// On the HUD, displayedHp serves as the 0–255 alpha of the icon fill, so full health
			// draws it fully opaque.
			displayedHp = 255;
			maxHealthValue = 255;

			displayedRatio = owner.currentHP;

			colourBar = new MultiColourHealthBar(owner.maxHP);
		}
		else if(key == Constants.SHOW_HP_BAR.ABOVE_ENTITY)
		{
			xOffset = 2f;
			// The fill is inset by xOffset on each side, so at full HP it spans the frame minus 4
			// pixels. A 100-wide frame and a 48-wide fill give (100 - 4) / 48 = 2.
			fillRatio = (BitmapCacher.hpBarFrame.getWidth() - 2f * xOffset)/ BitmapCacher.hpBarFill.getWidth();


			//Bones
			hpBarBone = owner.gameObject.animation.spineSkeleton.skeleton.findBone("hpBarBone");

			if(hpBarBone == null)
			{
				// Falls back to the bar settings' default bone when the skeleton has no hpBarBone.
				hpBarBone = owner.gameObject.barSettings.defaultHpBarBone;
			}

			displayedRatio = owner.currentHP;
			if(animateIn)
			{
				// Starting at alpha 0 with lastHealth equal to the current HP means updateAlpha
				// sees no change, so the bar stays hidden until HP first changes.
				alpha =0;
				lastHealth = displayedRatio;
			}

		}


		hpBarImage = BitmapCacher.hpBarIcon;
	}

	public void update()
	{
		if(key == Constants.SHOW_HP_BAR.ABOVE_ENTITY)
		{
			if(hpBarBone != null) {
				position.x = hpBarBone.getWorldX();
				position.y = hpBarBone.getWorldY();
			}

		}

		if(hasSkeleton)
		{
			// Places the skeleton at the top edge of the current fill: half the frame height past
			// position.y, minus the fill height times its scale.
			float length = position.y + BitmapCacher.hudHealthBarFrame.getHeight()/2 - BitmapCacher.hudHealthBarFill.getHeight() * (fillRatio* displayedRatio /owner.maxHP);
			skeleton.skeleton.setY(length);
			skeleton.skeleton.setX(position.x);

			rotationBone.setRotation(90f);

			skeleton.update();
		}

		// Eases twice as fast once HP is 0 or below, so the bar empties quickly on death.
		displayedRatio = Utility.lerp(displayedRatio,owner.currentHP,(owner.currentHP<=0?0.1f:0.05f));


		// The target is HP scaled to 0–255; for example, 50 of 200 HP gives 63.75.
		displayedHp = Utility.lerp(displayedHp,maxHealthValue * owner.currentHP/owner.maxHP,0.01f);
		updateAlpha();

	}
	
	public void renderWorld(PolygonSpriteBatch batch,Point cPos)
	{
        if(disabled || owner.hidden) {
            return;
        }
		// The world bar is drawn only while its fill scale is above 0.
		if((fillRatio* displayedRatio /owner.maxHP) <= 0)
		{
			return;
		}
		if (owner.hasHpIcon())
		{
			// The icon sits left of the frame, with its right edge at the frame's left edge.
			Bitmap.drawWithAlpha(batch, hpBarImage, position.x - hpBarImage.getWidth() - BitmapCacher.hpBarFrame.getWidth() / 2 - cPos.x, position.y - hpBarImage.getHeight() / 2 - cPos.y, alpha);

			Bitmap.drawWithAlpha(batch, BitmapCacher.hpBarFrame, position.x - BitmapCacher.hpBarFrame.getWidth() / 2 - cPos.x, position.y - BitmapCacher.hpBarFrame.getHeight() / 2 - cPos.y, alpha);

			// The fill is scaled only on x, starting xOffset inside the frame's left edge, so it
			// shrinks toward the left as HP drops.
			Bitmap.drawTransformedWithAlpha(batch, BitmapCacher.hpBarFill, position.x - BitmapCacher.hpBarFrame.getWidth() / 2 + xOffset - cPos.x, position.y - BitmapCacher.hpBarFill.getHeight() / 2 - cPos.y, 0f, 0f, 0f, fillRatio * displayedRatio / owner.maxHP, 1, alpha);

			Bitmap.drawWithAlpha(batch, BitmapCacher.hpBarOverlay, position.x - BitmapCacher.hpBarOverlay.getWidth() / 2  - cPos.x, position.y - BitmapCacher.hpBarOverlay.getHeight() / 2 - cPos.y, alpha);
		} else

		{
			Bitmap.drawWithAlpha(batch, BitmapCacher.hpBarFrame, position.x - BitmapCacher.hpBarFrame.getWidth() / 2 - cPos.x, position.y - BitmapCacher.hpBarFrame.getHeight() / 2 - cPos.y, alpha);

			Bitmap.drawTransformedWithAlpha(batch, BitmapCacher.hpBarFill, position.x - BitmapCacher.hpBarFrame.getWidth() / 2 + xOffset - cPos.x, position.y - BitmapCacher.hpBarFill.getHeight() / 2 - cPos.y, 0f, 0f, 0f, fillRatio * displayedRatio / owner.maxHP, 1, alpha);

			Bitmap.drawWithAlpha(batch, BitmapCacher.hpBarOverlay, position.x - BitmapCacher.hpBarOverlay.getWidth() / 2  - cPos.x, position.y - BitmapCacher.hpBarOverlay.getHeight() / 2 - cPos.y, alpha);

		}

		if(Debug.debugMode) {
			Bitmap.drawPointWithOffset(batch, position.x,  position.y,cPos,ColorRGBA.debugColor);
		}

	}

	public void renderHud(PolygonSpriteBatch mSpriteBatch) {
		if(disabled) {
			return;
		}


		Bitmap bar = BitmapCacher.hudHealthBarFill;
		float xPos = position.x+1 - bar.getWidth() / 2;
		float yPos = position.y + 20;

		float padding = 14;


		// This background layer is anchored half a frame height past position.y + 20 and scaled by
		// -fillRatio on y. It is tinted with the colour bar's background colour for the current
		// HP.
		Bitmap.drawTransformedTinted(mSpriteBatch, bar, xPos- padding, yPos + BitmapCacher.hudHealthBarFrame.getHeight()/2, 0f, 0f, 0f, 1, -fillRatio ,
				colourBar.getBackgroundRed(displayedRatio),colourBar.getBackgroundGreen(displayedRatio),colourBar.getBackgroundBlue(displayedRatio),colourBar.getBackgroundAlpha(displayedRatio));


		bar = BitmapCacher.hudHealthBarFill;
		xPos = position.x+1 - bar.getWidth() / 2 - padding;
		yPos =  position.y + 20;

		// The foreground layer uses the same anchor but is scaled by the colour bar's fill
		// fraction for the current layer, so it is drawn over part of the background.
		Bitmap.drawTransformedTinted(mSpriteBatch, bar, xPos, yPos + BitmapCacher.hudHealthBarFrame.getHeight()/2, 0f, 0f, 0f, 1, -(fillRatio* colourBar.getForegroundFill(displayedRatio)) ,
				colourBar.getForegroundRed(displayedRatio),colourBar.getForegroundGreen(displayedRatio),colourBar.getForegroundBlue(displayedRatio),colourBar.getForegroundAlpha(displayedRatio));


		Bitmap.drawBitmap(mSpriteBatch, BitmapCacher.hudHealthIcon, position.x - BitmapCacher.hudHealthIcon.getWidth() / 2.0f -  padding, position.y - BitmapCacher.hudHealthIcon.getHeight() / 2.0f );


		// Values under 1, including negatives that come from HP below zero, become 0 before use as
		// an alpha.
		displayedHp = (displayedHp < 1) ? 0 : displayedHp;



		float yForAll = position.y - BitmapCacher.hudHealthIcon.getHeight() / 2.0f ;

		Bitmap.drawBitmap(mSpriteBatch, BitmapCacher.hudHealthIconBackground, position.x - BitmapCacher.hudHealthIconBackground.getWidth() / 2.0f - padding,
				yForAll - 15 - BitmapCacher.hudHealthIconBackground.getHeight() / 2.0f);

		Bitmap.drawWithAlpha(mSpriteBatch, BitmapCacher.hudHealthIconFill, position.x + 3 - BitmapCacher.hudHealthIconFill.getWidth() / 2.0f - padding,
				yForAll -  BitmapCacher.hudHealthIconFill.getHeight(), (int) displayedHp);

		Bitmap.drawBitmap(mSpriteBatch, BitmapCacher.hudHealthIconFrame, position.x - BitmapCacher.hudHealthIconFrame.getWidth() / 2.0f - padding, yForAll - BitmapCacher.hudHealthIconFrame.getHeight());


		drawLabel(mSpriteBatch,yForAll);


		// Render debug position marker
		if(Debug.debugMode)
		{
			Bitmap.drawPoint(mSpriteBatch,position.x, position.y, ColorRGBA.debugColor);
		}
		if(hasSkeleton)
		{
			// Skeleton rendering changes the batch's blend function, so it is saved here and
			// restored afterwards for later HUD draws.
			int blendSrcFunc = mSpriteBatch.getBlendSrcFunc();
			int blendDstFunc = mSpriteBatch.getBlendDstFunc();
			SpineSkeleton.renderWithBlend(mSpriteBatch, skeleton.skeleton, true);

			mSpriteBatch.setBlendFunction(blendSrcFunc, blendDstFunc);
		}
	}

	public final void drawLabel(PolygonSpriteBatch mSpriteBatch,float yForAll) {


		float elevationGap = 10;

		GameFont f = HUDManager.hudFont;
		// The label shows how many bar layers the colour bar reports for the current HP, e.g.
		// "x3".
		String s = "x"+colourBar.getBarCount(displayedRatio);

		f.drawColorScaled(s, mSpriteBatch,position.x  - f.measureWidth(s) / 2 + 3 - 15, yForAll + elevationGap, 255, 255, 255, 255, 0.8f);
	}
	
}
