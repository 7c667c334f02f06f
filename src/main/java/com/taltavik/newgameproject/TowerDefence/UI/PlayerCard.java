/*
 * A deployable character card built from a player or support animation template. The constructor
 * reads its cost, title, description, unlock level, image and optional vocal clips from the card
 * manager's player info, and registers the card there under its numeric id. During gameplay,
 * update switches the card between available and insufficientPowerCells by comparing the player's
 * power cells with cost. It also eases the drawn position toward a target. spawnAnim clones the
 * template into a new map entity with its bullet spawners and keeps it in placedEntity. placeOn,
 * dropAt, unselectCard or cancelDrag then send that entity an external event and forget it.
 */
package com.taltavik.newgameproject.TowerDefence.UI;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayer;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayerSupport;
import com.taltavik.newgameproject.TowerDefence.PlayerCell;
import com.taltavik.newgameproject.TowerDefence.TutorialManager;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class PlayerCard {
    /**
     * position is the layout spot and targetPosition is where the card is easing to.
     * displayPosition is where it is drawn and hit-tested. setPosition snaps all three at once.
     */
    public Point position = new Point(),displayPosition=new Point(),targetPosition=new Point();
    public int slot = -1;
    public int cost = 0;
    public int numericId;
    public String title = "";
    public String description = "";
    public boolean unlocked = false;
    public boolean tutorialShown;
    public float collisionWidth;
    public Entity previewEntity;
    public int ownerType = -1;
    public Bitmap borderImage;
    public Bitmap cardImage;
    public Bitmap lockImage;
    public final String cardId;
    /**
     * Tints locked card animations at half brightness in drawAnim.
     */
    public final static Color dimColor = new Color(0.5f, 0.5f, 0.5f, 1f);
    public final static Color fullColor = new Color(1f, 1f, 1f, 1f);
    public enum scenes {selectionScene, gamePlay, levelClear}
    public enum states {locked, insufficientPowerCells, available, selected}
    public states state, previousState;
    public scenes scene;
    public int levelUnlock;
    public int worldIndex;
    public float scale = 0.95f;
    public boolean isBomb;
    public EnemyCustomAnimPlayer playerAnim;
    public EnemyCustomAnimPlayerSupport supportAnim;
    public Entity placedEntity;

    //vocal
    public Integer[] vocalIds;
    public NumberPool<Integer> vocalPool;
    /**
     * soundId and lastSoundTime let playVocal check whether the previous vocal is still playing
     * before it starts another one.
     */
    public long lastSoundTime = -1;
    public int soundId = -1;

    /**
     * Requires the manager's player info to hold an entry for this card id with a "cardImg" value.
     * An anim that is neither a player nor a support animation leaves ownerType at -1.
     */
    public PlayerCard(EnemyCustomAnim anim) {
        borderImage = HUDManager.getImage("border");
        cardId = anim.entityMapInfo.attributes.get("id");
        // The match ignores case, so any id containing "bomb" sets isBomb; "explosiveBomb" is one
        // example.
        if (cardId.toLowerCase().contains("bomb")) this.isBomb = true;
        cardImage = HUDManager.getImage("playerCards/" + PlayerCardManager.getInstance().getPlayerInfo().get(cardId).getString("cardImg"));
        numericId = PlatformService.getId(cardId);
       // The card is registered before the remaining fields are parsed, so the manager holds it
       // even if the parsing below fails.
       PlayerCardManager.getInstance().cards.put(numericId, this);
        //vocals
        if (PlayerCardManager.getInstance().getPlayerInfo().get(cardId).has("vocal")) {
            String vocalFiles[] = PlayerCardManager.getInstance().getPlayerInfo().get(cardId).getString("vocal").split(",");
            vocalIds = new Integer[vocalFiles.length];
            for (int i = 0; i < vocalFiles.length; i++) {
                // Vocal ids are the card's numeric id plus the clip index. For example, a numeric
                // id N with the clips "a,b" gives ids N and N+1.
                vocalIds[i] = PlatformService.getId(cardId) + i;
                SoundManager.addSound(vocalIds[i], "audio/player/charactersVocals/" + vocalFiles[i]);
            }
            vocalPool = new NumberPool<Integer>(vocalIds);
        }
        if (anim instanceof EnemyCustomAnimPlayer) {
            playerAnim = (EnemyCustomAnimPlayer) anim;
            anim.updateAnimAndTrails();
            ownerType = 0;
        } else if (anim instanceof EnemyCustomAnimPlayerSupport) {
            supportAnim = (EnemyCustomAnimPlayerSupport) anim;
            supportAnim.updateAnimAndTrails();
            ownerType = 1;
        }

        // The fields are read in order. The first failure prints its stack trace and leaves that
        // field and every later one at its default. For example, a missing "levelUnlock" leaves
        // levelUnlock at 0.
        try {
            cost = PlayerCardManager.getInstance().playerInfo.get(cardId).getInt("cost");
            title = PlayerCardManager.getInstance().playerInfo.get(cardId).getString("title");
            description = PlayerCardManager.getInstance().playerInfo.get(cardId).getString("description");
            levelUnlock = LevelInfo.getLevelNumber(PlayerCardManager.getInstance().playerInfo.get(cardId).getString("levelUnlock"));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // A card belongs to the world of the level that unlocks it (-1 when that level is not
        // among the loaded world's levels).
        Level unlockLevel = LevelInfo.getLevel(levelUnlock);
        worldIndex = unlockLevel != null ? unlockLevel.getWorldIndex() : -1;
        // Debug unlock-all sets levelUnlock to -1, so the comparison below unlocks the card.
        if (Debug.unlockAll){
            levelUnlock = -1;
        }else if (unlocked) levelUnlock = -1;
        lockImage = HUDManager.getImage("lock");
        // For example, levelUnlock 3 with a current level id of 5 unlocks the card and resets
        // levelUnlock to -1. Level 7 would leave the card locked.
        unlocked = levelUnlock <= LevelInfo.getCurrentLevelID();
        if (unlocked) levelUnlock = -1;
        state = unlocked ? states.available : states.locked;
        scene = scenes.selectionScene;
        // An entity with empty callbacks that only carries a position. placeOn and dropAt pass it
        // with event 622 to the spawned entity.
        previewEntity = new Entity() {
            @Override
            public void deallocate() {

            }

            @Override
            public void onAnimationComplete(int id) {

            }

            @Override
            public void onAnimationEvent(int id, float value, String text) {

            }

            @Override
            public void update() {

            }

            @Override
            public void onActivate() {

            }

            @Override
            public void paint(PolygonSpriteBatch batch, Point cameraPoint) {

            }
        };
    }
public void setTargetY(float y){
    targetPosition.y=y;
}
    public String getId() {
        return cardId;
    }

    /**
     * Records the template's collision width on the first call, while it is still 0. The x
     * position is offset by 84.25 for player anims and by 100 for support anims. The animation and
     * collision are refreshed so they follow the new spot.
     */
    public void setAnimPosition(float posX, float posY) {
        if (playerAnim != null) {
            if (collisionWidth == 0) collisionWidth = playerAnim.collision.getWidth();
            playerAnim.position.x = posX + 84.25f;
            playerAnim.position.y = posY;

            playerAnim.updateAnimAndTrails();
            playerAnim.collision.update();
        } else if (supportAnim != null) {
            if (collisionWidth == 0) collisionWidth = supportAnim.collision.getWidth();
            supportAnim.position.x = posX + 100f;
            supportAnim.position.y = posY;
            supportAnim.updateAnimAndTrails();
            supportAnim.collision.update();
        }
    }

    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
        targetPosition.x=x;
        targetPosition.y=y;
        displayPosition.x=x;
        displayPosition.y=y;
    }

    public void dispose() {
        if (cardImage != null) {
            cardImage.dispose();
        }
        cardImage = null;
    }

    public void setTargetPosition(float targetX, float targetY) {
        targetPosition.x = targetX;
        targetPosition.y = targetY;
    }

    /**
     * A locked or underpowered card only records its current state as previousState and returns.
     * In gameplay, previousState is forced to available so that unselect and cancel restore an
     * available card. In other scenes, the manager handles the selection.
     */
    public void selectCard() {
        if(scene==scenes.gamePlay && !tutorialShown && state==states.available) {
            SoundManager.playSound(125, false);
            TutorialManager.getInstance().advanceTouchSwitch(numericId);
        }
        if (state == states.locked || state == states.insufficientPowerCells) {
            previousState = state;
            return;
        }
        if (scene == scenes.gamePlay) {
            state = states.selected;
            previousState = states.available;
            PlayerCardManager.getInstance().setCurrentCard(this);
        } else {
            PlayerCardManager.getInstance().selectCard(this);
        }
    }

    /**
     * In gameplay this restores the state from before selection. If an entity was spawned, it
     * receives event 622 with no preview entity and is then dropped from the card.
     */
    public void unselectCard() {
        if(scene==scenes.gamePlay && !tutorialShown && state==states.available) {
            TutorialManager.getInstance().fireBatchSwitches(numericId);
        }
        if (scene == scenes.gamePlay) {
            state = previousState;
            if (placedEntity != null) {
                placedEntity.onExternalEvent(622, null);
                placedEntity = null;
            }
        }
    }

    /**
     * Follows the same path as unselectCard, but the spawned entity receives event 459 instead.
     */
    public void cancelDrag() {
        if(scene==scenes.gamePlay && !tutorialShown && state==states.available) {
            TutorialManager.getInstance().fireBatchSwitches(numericId);
        }
        if (scene == scenes.gamePlay) {
            state = previousState;
            if (placedEntity != null) {
                placedEntity.onExternalEvent(459, null);
                placedEntity = null;
            }
        }
    }

    /**
     * With vocals, the next pooled clip starts only once the previous one has stopped, so repeated
     * calls do not overlap. Without vocals, sound 125 plays on every call.
     */
    public void playVocal() {
        if (vocalPool != null) {
            if (!SoundManager.isPlaying(soundId, lastSoundTime)) {
                soundId = vocalPool.getNext();
                lastSoundTime = SoundManager.playSound(soundId, false);
            }
        } else {
            SoundManager.playSound(125, false);
        }
    }

    /**
     * Raises the manager's count and moves the card to the levelClear scene as available. In that
     * scene, update only eases the position.
     */
    public void unlock() {
        PlayerCardManager.getInstance().incrementCount();

        unlocked = true;
        levelUnlock = -1;
        state = states.available;
        scene = scenes.levelClear;
    }
/**
 * Counts consecutive updates spent in the selected state during gameplay.
 */
public int idleTicks;
    public void update() {
        switch (scene) {
            case selectionScene:
                break;
            case gamePlay:
                switch (state) {
                    // The card drops to insufficientPowerCells when cells fall below cost or
                    // tutorialShown is set. With cost 50, 40 cells disable it, and 60 cells
                    // re-enable it on a later update. update never changes a locked card.
                    case available:
                        idleTicks=0;
                        if (PolygonMap.getInstance().getPlayer().getPowerCells() >= cost && !tutorialShown) {

                        } else {
                            state = states.insufficientPowerCells;
                        }
                        break;
                    case insufficientPowerCells:
                        idleTicks=0;
                        if (PolygonMap.getInstance().getPlayer().getPowerCells() >= cost && !tutorialShown) {
                            state = states.available;
                        }
                        break;
                    case selected:
                            // On the 11th consecutive selected update, spawnAnim runs and resets
                            // the state to available. While the tutorial targets a PlayerCell, the
                            // counter is held at 0 and nothing spawns.
                            idleTicks++;
                            if(TutorialManager.getInstance().getTargetEntity()!=null && TutorialManager.getInstance().getTargetEntity() instanceof  PlayerCell){
                                idleTicks=0;
                            }
                            if(idleTicks>10){
                                idleTicks=0;
                                spawnAnim();
                            }

                        break;
                }
                break;
            case levelClear:
                break;
        }
        if(targetPosition.x!=displayPosition.x){
            displayPosition.x=Utility.lerp(displayPosition.x,targetPosition.x,0.05f);
        }
        if(targetPosition.y!=displayPosition.y){
            displayPosition.y=Utility.lerp(displayPosition.y,targetPosition.y,0.05f);
        }
        // The snap ends the easing once the drawn position is within one unit of the target. For
        // example, 99.4 heading to 100 becomes exactly 100.
        if(Math.abs(displayPosition.x-targetPosition.x)<1) displayPosition.x=targetPosition.x;
        if(Math.abs(displayPosition.y-targetPosition.y)<1) displayPosition.y=targetPosition.y;
    }

    public void setScene(scenes s) {
        scene = s;
    }

    /**
     * The root bone is scaled by the absolute horizontal scale times 1.3 and the vertical scale
     * times 1.5. The animation is painted with a zero camera offset. The animation and collision
     * advance only after painting, so each frame shows the previous step's pose.
     */
    public void drawAnim(PolygonSpriteBatch batch) {
        if (playerAnim != null) {
            if (state == states.locked) {
                playerAnim.tintColor = dimColor;
            } else {
                playerAnim.tintColor = fullColor;
            }
            playerAnim.animation.spineSkeleton.skeleton.getRootBone().setScale(Math.abs(playerAnim.getScaleX()) * 1.3f, playerAnim.getScaleY() * 1.5f);
            playerAnim.paint(batch, Point.ZERO);
            playerAnim.animation.update();
            playerAnim.collision.update();
        } else if (supportAnim != null) {
            if (state == states.locked) {
                supportAnim.tintColor = dimColor;
            } else {
                supportAnim.tintColor = fullColor;
            }
            supportAnim.animation.spineSkeleton.skeleton.getRootBone().setScale(Math.abs(supportAnim.getScaleX()) * 1.3f, supportAnim.getScaleY() * 1.5f);
            supportAnim.paint(batch, Point.ZERO);
            supportAnim.animation.update();
            supportAnim.collision.update();
        }
    }

    public void draw(PolygonSpriteBatch batch) {
        Bitmap.drawBitmap(batch, borderImage, displayPosition.x - borderImage.getWidth() / 2f, displayPosition.y - borderImage.getHeight() / 2f);
    }

    public boolean isAvailable() {
        return state == states.available;
    }

    /**
     * Spawns a fresh entity and casts it by ownerType to assign the cell: 1 is treated as support,
     * and anything else as player. A null posForSupport leaves the preview entity at its last
     * position.
     */
    public void placeOn(PlayerCell pCell, Point posForSupport) {

        spawnAnim();
        if (ownerType == 1) {
            EnemyCustomAnimPlayerSupport support = (EnemyCustomAnimPlayerSupport) placedEntity;
            support.onPlayerCellAssigned(pCell);
        } else {
            EnemyCustomAnimPlayer player = (EnemyCustomAnimPlayer) placedEntity;
            player.onPlayerCellAssigned(pCell);
        }
        if(posForSupport!=null){
            previewEntity.position.x=posForSupport.x;
            previewEntity.position.y=posForSupport.y;
        }

        placedEntity.onExternalEvent(622, previewEntity);
        placedEntity = null;
    }

    public boolean isSpecial() {
        // Only these two exact ids count as special.
        if (cardId.equals("explosiveBomb") || cardId.equals("freezeEnemy")) return true;
        else return false;
    }

    /**
     * Spawns the entity, moves the preview to (x, y) and hands it over with event 622, leaving the
     * card with no placed entity.
     */
    public void dropAt(float x, float y) {
        spawnAnim();
        previewEntity.position.x=x;
        previewEntity.position.y=y;
        placedEntity.onExternalEvent(622, previewEntity);
        placedEntity = null;
    }
    public Point getDisplayPosition(){
        return displayPosition;
    }
    public void drawCard(PolygonSpriteBatch batch) {
        float cardX=displayPosition.x;
        float cardY=displayPosition.y;

        // Draw shadow for card in selection scene
        if (scene == scenes.selectionScene) {
            switch (state) {
                case available:
                    // Drawn at the layout position rather than displayPosition, with a black
                    // overlay at alpha 150. In the selection scene, the dimmed copy therefore
                    // stays at the slot while the card itself eases elsewhere.
                    Bitmap.drawTransformedTinted(batch, cardImage, position.x - cardImage.getWidth() / 2f, position.y - cardImage.getHeight() / 2f, cardImage.getWidth() / 2, cardImage.getHeight() / 2, 0, scale, scale, 255, 255, 255, 255);
                    Bitmap.drawStretched(batch, HUDManager.pixelBitmap,
                            position.x - ((cardImage.getWidth() / 2f)) * scale,
                            position.y - ((cardImage.getHeight() / 2f)) * scale,
                            scale*(cardImage.getWidth()),
                            scale*(cardImage.getHeight()),
                            0, 0, 0, 150);
                    break;
                case selected:
                case insufficientPowerCells:
                case locked:
                    break;


            }
        }
        // The card image is drawn scaled by scale around its centre at displayPosition.
        Bitmap.drawBitmap(batch, cardImage, cardX - cardImage.getWidth() / 2f,  cardY- cardImage.getHeight() / 2f, cardImage.getWidth() / 2, cardImage.getHeight() / 2, 0, scale, scale);
        // Draw shadow over card.
        switch (state) {
            case selected:
                break;
            case insufficientPowerCells:
                Bitmap.drawStretched(batch, HUDManager.pixelBitmap,  cardX - ((cardImage.getWidth() / 2f)) * scale, cardY - ((cardImage.getHeight() / 2f)) * scale, scale*(cardImage.getWidth()), scale*(cardImage.getHeight()), 0, 0, 0, 150);
                break;
            case locked:
                Bitmap.drawStretched(batch, HUDManager.pixelBitmap, cardX - ((cardImage.getWidth() / 2f)) * scale, cardY - ((cardImage.getHeight() / 2f)) * scale, scale*(cardImage.getWidth()), scale*(cardImage.getHeight()), 0, 0, 0, 150);
                Bitmap.drawScaled(batch, lockImage, cardX - lockImage.getWidth() / 2f, cardY - lockImage.getHeight() / 2f, 1f);
                break;
        }
        float textScaleFactor = 0.75f;
        // Draw cost of card in bottom-center.
        if (ownerType == 0) {
            // Player cards draw the cost in white, shifted 5 units right. The else branch draws
            // support costs in a green tint with no shift.
            BitmapCacher.costFont.drawColorScaled("" + cost, batch, cardX - BitmapCacher.costFont.measureWidth("" + cost) / 2f * scale + 5, cardY - BitmapCacher.costFont.getLineHeight() * scale + cardImage.getHeight() / 2f * scale, 255, 255, 255, 255, scale * textScaleFactor);
        } else {
            BitmapCacher.costFont.drawColorScaled("" + cost, batch, cardX - BitmapCacher.costFont.measureWidth("" + cost) / 2f * scale, cardY - BitmapCacher.costFont.getLineHeight() * scale + cardImage.getHeight() / 2f * scale, 10, 255, 0, 255, scale * textScaleFactor);// for support cards
        }

        // Draw power-cell location between edge and cost at bottom-center
        Bitmap.drawScaled(batch, HUDManager.powerCellSmallBitmap, cardX + 15f * scale, cardY + 23f * scale, 0.6f * scale);
    }

    public void drawSelected(PolygonSpriteBatch batch, Point origin) {
    }

    /**
     * The state returns to available. The template's map info is copied, so the spawned entity
     * does not share it. The entity starts at the touch point converted to game coordinates and in
     * the selected update state. It is added to the map and to entityMap by name, and receives a
     * bullet spawner for each template child before it is initialised. Only the support branch
     * checks for a null children list.
     */
    public final void spawnAnim() {
        state = states.available;
        if (ownerType == 0) {
            EntityMapInfo info = new EntityMapInfo(playerAnim.entityMapInfo);
            EnemyCustomAnimPlayer spawnedPlayer = new EnemyCustomAnimPlayer(playerAnim.skeletonResources, info);
            spawnedPlayer.playerCard = this;
            spawnedPlayer.position.x = Utility.toGameX(GameManager.getTouchX());
            spawnedPlayer.position.y = Utility.toGameY(GameManager.getTouchY());
            spawnedPlayer.animation.spineSkeleton.skeleton.getRootBone().setScale(spawnedPlayer.getScaleX(), spawnedPlayer.getScaleY());
            spawnedPlayer.animation.update();
            spawnedPlayer.collision.update();

            spawnedPlayer.setState(EnemyCustomAnimPlayer.updateStates.selected);
            PolygonMap.getInstance().addEntity(spawnedPlayer);
            spawnedPlayer.onCreated();
            PolygonMap.entityMap.put(spawnedPlayer.name, spawnedPlayer);

            for (int i = 0; i < playerAnim.children.size(); i++) {
                EntityMapInfo spawnerInfo = new EntityMapInfo(playerAnim.children.get(i).entityMapInfo);
                BulletSpawner spawner = new BulletSpawner(spawnerInfo);
                PolygonMap.getInstance().addEntity(spawner);
                PolygonMap.entityMap.put(spawner.name, spawner);
                spawnedPlayer.addChild(spawner);
                spawner.activate();
                spawner.initialize();
            }

            spawnedPlayer.initialize();
            spawnedPlayer.updateAnimAndTrails();
            // updateAnimAndTrails is called twice in a row.
            spawnedPlayer.updateAnimAndTrails();
            placedEntity = spawnedPlayer;
        } else {
            EntityMapInfo info = new EntityMapInfo(supportAnim.entityMapInfo);
            EnemyCustomAnimPlayerSupport spawnedSupport = new EnemyCustomAnimPlayerSupport(supportAnim.skeletonResources, info);
            spawnedSupport.position.x = Utility.toGameX(GameManager.getTouchX());
            spawnedSupport.position.y = Utility.toGameY(GameManager.getTouchY());
            spawnedSupport.animation.spineSkeleton.skeleton.getRootBone().setScale(spawnedSupport.getScaleX(), spawnedSupport.getScaleY());
            spawnedSupport.animation.update();
            spawnedSupport.collision.update();
            spawnedSupport.playerCard = this;
            spawnedSupport.setUpdateState(EnemyCustomAnimPlayer.updateStates.selected);
            PolygonMap.getInstance().addEntity(spawnedSupport);
            spawnedSupport.onCreated();
            PolygonMap.entityMap.put(spawnedSupport.name, spawnedSupport);
            if (supportAnim.children != null) {
                for (int  i= 0; i < supportAnim.children.size(); i++) {
                    EntityMapInfo spawnerInfo = new EntityMapInfo(supportAnim.children.get(i).entityMapInfo);
                    BulletSpawner spawner = new BulletSpawner(spawnerInfo);
                    PolygonMap.getInstance().addEntity(spawner);
                    PolygonMap.entityMap.put(spawner.name, spawner);
                    spawnedSupport.addChild(spawner);
                    spawner.activate();
                    spawner.initialize();
                }
            }
            spawnedSupport.initialize();
            spawnedSupport.updateAnimAndTrails();
            spawnedSupport.updateAnimAndTrails();
            placedEntity = spawnedSupport;
        }
    }

    /**
     * The bounds are strict and use the unscaled image size around displayPosition, so edges are
     * excluded and the 0.95 scale is ignored. For example, an image 200 wide at x 500 accepts only
     * 400 < x < 600.
     */
    public boolean contains(float x, float y) {
        if (x > displayPosition.x  - cardImage.getWidth() / 2f && x < displayPosition.x + cardImage.getWidth() / 2f && y > displayPosition.y - cardImage.getHeight() / 2f && y < displayPosition.y + cardImage.getHeight() / 2f) {
            return true;
        } else {
            return false;
        }
    }
}
