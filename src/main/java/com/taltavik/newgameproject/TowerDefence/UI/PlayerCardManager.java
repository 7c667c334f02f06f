/*
 * Keeps the tower-defence card lists and passes touches and draws on to the cards. createCards
 * builds gameCards from PlayableCharacterManager's unit and support maps, and menuCards is filled
 * through addMenuCard and removeMenuCard. touchPressed and touchReleased share pressedCard between
 * them, while currentCard and activePlayers link the card being placed to the units on the map.
 * getInstance shares one instance, and resetAndLoad or dispose empties it between levels.
 */
package com.taltavik.newgameproject.TowerDefence.UI;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayer;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayerSupport;
import com.taltavik.newgameproject.TowerDefence.PlayableCharacterManager;
import com.taltavik.newgameproject.TowerDefence.ScreenPoolSelection;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Holds the unit cards of the tower-defence mode. Every unit and support of the player-character
 * map gets a game card; the pool selection screen picks up to 7 of them as menu cards, which are
 * the cards shown and played during the level. During play one card at a time is the current
 * card, and the units placed from the cards are kept as active players.
 */
public class PlayerCardManager {

    public static final String PLAYER_INFO_PATH = "jsonFiles/playerInfo.json";

    /**
     * Created by the first getInstance call and reused after that.
     */
    public static PlayerCardManager instance;

    // Every card by its numeric id (PlayerCard.numericId).
    public DictionaryKeyValue<Integer, PlayerCard> cards = new DictionaryKeyValue<Integer, PlayerCard>();
    // Card data by card id: cardImg, vocal, cost, title, description, levelUnlock.
    public JsonValue playerInfo;

    public ArrayList<PlayerCard> gameCards = new ArrayList<PlayerCard>();
    public ArrayList<PlayerCard> menuCards = new ArrayList<PlayerCard>();
    public ArrayList<EnemyCustomAnimPlayer> activePlayers = new ArrayList<EnemyCustomAnimPlayer>();
    public PlayerCard currentCard;
    // Card pressed in the selection screen; it is toggled when the release lands on it too.
    public PlayerCard pressedCard;
    public ScreenPoolSelection screenPool;
    // Number of unlocked cards.
    public int count;

    public static PlayerCardManager getInstance() {
        if (instance == null) {
            instance = new PlayerCardManager();
        }
        return instance;
    }

    public JsonValue getPlayerInfo() {
        // Parses the card data file on first use and keeps the result for later calls.
        if (playerInfo == null) {
            playerInfo = new JsonReader().parse(Gdx.files.internal(PLAYER_INFO_PATH));
        }
        return playerInfo;
    }

    /**
     * Called before the player-character map loads: forgets every card and unit and reads the
     * card data again.
     */
    public void resetAndLoad() {
        cards.clear();
        gameCards.clear();
        menuCards.clear();
        activePlayers.clear();
        currentCard = null;
        pressedCard = null;
        count = 0;
        // Clearing playerInfo before calling getPlayerInfo forces a fresh parse instead of
        // returning the cached tree.
        playerInfo = null;
        getPlayerInfo();
    }

    /**
     * Builds one card for each unit and support preview of the player-character map, units first.
     */
    public void createCards() {
        // Clearing first keeps a second call from doubling the cards and the unlocked count.
        cards.clear();
        gameCards.clear();
        menuCards.clear();
        count = 0;
        // Either map may be null, and that group then adds no cards.
        if (PlayableCharacterManager.players != null) {
            Object[] keys = PlayableCharacterManager.players.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                // Cards follow the order that getAllKeys returns within each group.
                EnemyCustomAnimPlayer player = PlayableCharacterManager.players.get((String) keys[i]);
                addGameCard(new PlayerCard(player));
            }
        }
        if (PlayableCharacterManager.supportPlayers != null) {
            Object[] keys = PlayableCharacterManager.supportPlayers.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                EnemyCustomAnimPlayerSupport support = PlayableCharacterManager.supportPlayers.get((String) keys[i]);
                addGameCard(new PlayerCard(support));
            }
        }
    }

    public final void addGameCard(PlayerCard card) {
        gameCards.add(card);
        // Only cards that are already unlocked raise count here. An unlock that happens later must
        // raise count separately, as incrementCount does.
        if (card.unlocked) {
            count++;
        }
    }

    /**
     * Puts every card back in the selection scene with no slot, and forgets the current card and
     * the placed units.
     */
    public void resetState() {
        for (int i = 0; i < gameCards.size(); i++) {
            PlayerCard card = gameCards.get(i);
            card.scene = PlayerCard.scenes.selectionScene;
            card.slot = -1;
            card.placedEntity = null;
            // The state is rebuilt from unlocked alone, so any state a card had in the previous
            // level is dropped.
            card.state = card.unlocked ? PlayerCard.states.available : PlayerCard.states.locked;
        }
        currentCard = null;
        pressedCard = null;
        activePlayers.clear();
    }

    /**
     * Runs every frame: each card updates its state from the power cells and eases toward its
     * target position.
     */
    public void updateCards() {
        for (int i = 0; i < gameCards.size(); i++) {
            gameCards.get(i).update();
        }
    }

    public ArrayList<PlayerCard> getGameCards() {
        return gameCards;
    }

    public ArrayList<PlayerCard> getMenuCards() {
        return menuCards;
    }

    public void addMenuCard(PlayerCard card) {
        // Adding a card that is already in the row does nothing, so a card holds at most one menu
        // place.
        if (!menuCards.contains(card)) {
            menuCards.add(card);
        }
    }

    public void removeMenuCard(PlayerCard card) {
        menuCards.remove(card);
    }

    public int getCount() {
        return count;
    }

    public void incrementCount() {
        count++;
    }

    public PlayerCard getCurrentCard() {
        return currentCard;
    }

    /**
     * Makes the card the one to place. A different card that was selected goes back to its
     * previous state.
     */
    public void setCurrentCard(PlayerCard card) {
        // Setting the same card again keeps its state, and a previous card in any state other than
        // selected is left as it is.
        if (currentCard != null && currentCard != card && currentCard.state == PlayerCard.states.selected) {
            currentCard.unselectCard();
        }
        currentCard = card;
    }

    /**
     * Selection-screen pick: the pool screen adds or removes the card and shows its details.
     */
    public void selectCard(PlayerCard card) {
        // Without a pool screen this call does nothing.
        if (screenPool == null) {
            return;
        }
        // Read before the toggle, because the toggle can change which card the screen holds as
        // selected.
        boolean highlighted = screenPool.selectedCard == card;
        screenPool.toggleCardSelection(card);
        screenPool.showCardDetails(card, highlighted);
    }

    /**
     * Clears the current card, returning it to its previous state if it is still selected.
     */
    public void deselectAll() {
        if (currentCard != null && currentCard.state == PlayerCard.states.selected) {
            currentCard.unselectCard();
        }
        currentCard = null;
    }

    /**
     * Unlocks every locked card whose unlock level is the next level or an earlier one. Each
     * unlock is counted by the card itself.
     */
    public void unlockCards() {
        for (int i = 0; i < gameCards.size(); i++) {
            PlayerCard card = gameCards.get(i);
            // Example: on level 3, a locked card with levelUnlock 4 or lower is unlocked, and one
            // with 5 stays locked.
            if (!card.unlocked && card.levelUnlock <= LevelInfo.getCurrentLevelID() + 1) {
                card.unlock();
            }
        }
    }

    /**
     * The locked cards that clearing the current level unlocks (their unlock level is the next
     * level or an earlier one): the level-clear screen shows and unlocks them.
     */
    public ArrayList<PlayerCard> getCardsUnlockedNext() {
        ArrayList<PlayerCard> unlockedNext = new ArrayList<PlayerCard>();
        for (int i = 0; i < gameCards.size(); i++) {
            PlayerCard card = gameCards.get(i);
            // Uses the same test as unlockCards, so calling this first lists exactly the cards
            // that unlockCards then opens.
            if (!card.unlocked && card.levelUnlock <= LevelInfo.getCurrentLevelID() + 1) {
                unlockedNext.add(card);
            }
        }
        return unlockedNext;
    }

    /**
     * The cards that can be touched: every card in the selection screen, and during play only
     * the menu cards.
     */
    public final boolean isTouchable(PlayerCard card) {
        // A card with no image, or one on the level-clear screen, never takes a touch.
        if (card.cardImage == null || card.scene == PlayerCard.scenes.levelClear) {
            return false;
        }
        return card.scene == PlayerCard.scenes.selectionScene || menuCards.contains(card);
    }

    /**
     * Returns true when the press landed on a card. In play the card is selected at once; in the
     * selection screen it is selected on release.
     */
    public boolean touchPressed(float x, float y) {
        // Cleared first, so a press that misses every card leaves no pending pick for
        // touchReleased.
        pressedCard = null;
        // The first touchable card in gameCards order that contains the point wins, and later
        // cards that overlap it are not checked.
        for (int i = 0; i < gameCards.size(); i++) {
            PlayerCard card = gameCards.get(i);
            if (isTouchable(card) && card.contains(x, y)) {
                if (card.scene == PlayerCard.scenes.gamePlay) {
                    card.selectCard();
                } else {
                    pressedCard = card;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * In the selection screen a press and release on the same card picks it. In play, releasing a
     * held card's unit back over the card cancels the drag; released anywhere else, the card lets
     * the unit go there and no longer holds it, unless a screen is shown over the level.
     */
    public void touchReleased(float x, float y) {
        if (pressedCard != null) {
            PlayerCard card = pressedCard;
            // Cleared before selecting so the same press is never handled twice. The return keeps
            // a selection-screen release from reaching the play branch below.
            pressedCard = null;
            if (card.contains(x, y)) {
                card.selectCard();
            }
            return;
        }
        // A screen over the level takes its taps: what a card holds stays held.
        if (ViewGameplay.activeScreen == null && currentCard != null && currentCard.placedEntity != null) {
            if (currentCard.contains(x, y)) {
                currentCard.cancelDrag();
            } else {
                currentCard.unselectCard();
            }
        }
    }

    public void addActivePlayer(EnemyCustomAnimPlayer player) {
        if (!activePlayers.contains(player)) {
            activePlayers.add(player);
        }
    }

    public void removeActivePlayer(EnemyCustomAnimPlayer player) {
        // Also clears any card that still holds this unit as its placed entity.
        activePlayers.remove(player);
        dropPlacedEntity(player);
    }

    public ArrayList<EnemyCustomAnimPlayer> getActivePlayers() {
        return activePlayers;
    }

    /**
     * A removed support is no longer the unit its card is placing.
     */
    public void removeSupport(EnemyCustomAnimPlayerSupport support) {
        dropPlacedEntity(support);
    }

    /**
     * Compares by identity and clears every card that holds the unit, not just the first one.
     */
    public final void dropPlacedEntity(Object unit) {
        for (int i = 0; i < gameCards.size(); i++) {
            if (gameCards.get(i).placedEntity == unit) {
                gameCards.get(i).placedEntity = null;
            }
        }
    }

    public ScreenPoolSelection getScreenPool() {
        return screenPool;
    }

    public void setScreenPool(ScreenPoolSelection screen) {
        screenPool = screen;
    }

    /**
     * World pass during play: the menu cards at their shown positions.
     */
    public void drawMenuCards(PolygonSpriteBatch batch, Point drawOffset) {
        for (int i = 0; i < menuCards.size(); i++) {
            PlayerCard card = menuCards.get(i);
            // Menu cards with no image are skipped.
            if (card.cardImage != null) {
                card.drawCard(batch);
            }
        }
    }

    /**
     * HUD pass: the border around the current card.
     */
    public void draw(PolygonSpriteBatch batch) {
        if (currentCard != null && currentCard.borderImage != null) {
            currentCard.draw(batch);
        }
    }

    /**
     * Selection screen: every unit and support card.
     */
    public void drawCharacterAndSupportCards(PolygonSpriteBatch batch) {
        for (int i = 0; i < gameCards.size(); i++) {
            PlayerCard card = gameCards.get(i);
            if (card.cardImage != null) {
                card.drawCard(batch);
            }
        }
    }

    /**
     * Leaving the level: the card images are released and every list is emptied.
     */
    public void dispose() {
        // Images are released while gameCards still lists the cards. After the clears below,
        // nothing refers to them.
        for (int i = 0; i < gameCards.size(); i++) {
            gameCards.get(i).dispose();
        }
        cards.clear();
        gameCards.clear();
        menuCards.clear();
        activePlayers.clear();
        currentCard = null;
        pressedCard = null;
        // Unlike resetState, this also drops the pool screen link, so selectCard does nothing
        // until setScreenPool is called again.
        screenPool = null;
        count = 0;
    }
}
