/*
 * Runs a card selection screen drawn over the game world: game cards sit in a pool grid of four
 * rows of seven, and toggleCardSelection moves a card into or out of up to seven selection slots,
 * keeping chosen cards packed from slot 0. layout derives every rectangle and slot from the screen
 * size and orientation and runs again on resize and at the end of loadAssets. Touches go to
 * PlayerCardManager; the confirm button answers only once at least seven cards are chosen and one
 * has ownerType 0, setting readyToStart, after which update calls startGame to move the chosen
 * cards into gameplay.
 */
package com.taltavik.newgameproject.TowerDefence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCard;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class ScreenPoolSelection extends Screen {
    public TextBox titleBox;
    public TextBox descriptionBox;
    public ScreenPoolSelection(int id, GameView view) {
        super(id, view);
        load();
        AutoAdjustGUIElementManager.getInstance().addScreen(this);
    }

    /**
     * Card i goes to pool slot i, so layout must have built poolSlots first and the list may hold
     * at most its 28 slots.
     */
    public final void placeCards(ArrayList<PlayerCard> cards) {
        for(int i = 0; i<cards.size(); i++)
        {
            cards.get(i).setPosition(poolSlots.get(i).x, poolSlots.get(i).y);
        }

    }

    public Bitmap emptyIcon, panelIcon, descriptionIcon, activePanel, borderIcon;


    @Override
    public void update() {
        ((ViewGameplay)view).updatePlayingFrame();
        // Cards are updated every frame while this screen is active.
        PlayerCardManager.getInstance().updateCards();

        // The flag stays set until hide clears it, and both a confirm tap and the automatic pick
        // in layout set it, so startGame runs from the next update.
        if(readyToStart)
            startGame();
    }

    @Override
    public void paintBackground(PolygonSpriteBatch batch) {
        ViewGameplay.getInstance().drawWorld(batch);
    }
    public Rect gridRect;
    public Rect sidePanelRect;
    public Rect descriptionRect;
    public ArrayList<Point> poolSlots, selectionSlots;
    public float panelY;
    public PlayerCard selectedCard;

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        PolygonMap.getInstance().paint(polygonSpriteBatch);
        // The side panel is a horizontal strip in portrait but a vertical column in landscape, so
        // the panel image is rotated -90 degrees about its centre there.
        if (GameGDX.currentOrientation == GameGDX.orientation.potrait )
            Bitmap.drawBitmap(polygonSpriteBatch, activePanel, sidePanelRect.getX() + sidePanelRect.getWidth() / 2f - activePanel.getWidth() / 2f, sidePanelRect.getY() + sidePanelRect.getHeight() / 2f - activePanel.getHeight() / 2f);
        else
            Bitmap.drawBitmap(polygonSpriteBatch, activePanel, sidePanelRect.getX() + sidePanelRect.getWidth() / 2f - activePanel.getWidth() / 2f, sidePanelRect.getY() + sidePanelRect.getHeight() / 2f - activePanel.getHeight() / 2f,
                    activePanel.getWidth() / 2, activePanel.getHeight() / 2, -90, 1f, 1f);

        Bitmap.drawBitmap(polygonSpriteBatch, panelIcon, GameManager.screenWidth / 2 - panelIcon.getWidth() / 2,
                panelY - panelIcon.getHeight() / 2);
        Bitmap.drawBitmap(polygonSpriteBatch, descriptionIcon,
                descriptionRect.getX(), descriptionRect.getY());
        // Empty slot frames are drawn at 0.95 scale about their centres, beneath the cards drawn
        // after them.
        for (int i = 0; i < poolSlots.size(); i++)
        {
            Bitmap.drawBitmap(polygonSpriteBatch, emptyIcon, poolSlots.get(i).x-emptyIcon.getWidth()/2f,
                    poolSlots.get(i).y - emptyIcon.getHeight()/2f, emptyIcon.getWidth()/2, emptyIcon.getHeight()/2, 0, 0.95f, 0.95f);
        }

        for (int i = 0; i < selectionSlots.size(); i++)
            Bitmap.drawBitmap(polygonSpriteBatch, emptyIcon, selectionSlots.get(i).x-emptyIcon.getWidth()/2f,
                    selectionSlots.get(i).y - emptyIcon.getHeight()/2f);

        PlayerCardManager.getInstance().drawCharacterAndSupportCards(polygonSpriteBatch);
        // The chosen card's animation and a border around its current position mark the card whose
        // text is shown.
        if(selectedCard!=null) {
            selectedCard.drawAnim(polygonSpriteBatch);
            Bitmap.drawBitmap(polygonSpriteBatch, borderIcon, selectedCard.position.x - borderIcon.getWidth() / 2f,
                selectedCard.position.y - borderIcon.getHeight() / 2f);
        }
        titleBox.draw(polygonSpriteBatch, descriptionRect.getX() + descriptionRect.getWidth() * 0.5f, descriptionRect.getY() + 30, 1f, 255,255,255,255);
        descriptionBox.draw(polygonSpriteBatch, descriptionRect.getX() + 200, descriptionRect.getY() + titleBox.height * 2, 1f, 255,255,255,255);

        // The button is drawn normally only with seven or more chosen cards, the same count
        // pointerReleased needs; otherwise renderFrame draws it.
        if(PlayerCardManager.getInstance().getMenuCards().size()>=7)
            confirmButton.draw(polygonSpriteBatch);
        else
            confirmButton.renderFrame(polygonSpriteBatch, 150);
    }


    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        PlayerCardManager.getInstance().touchPressed(x, y);
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        PlayerCardManager.getInstance().touchReleased(x, y);
        ArrayList<PlayerCard> menuCards = PlayerCardManager.getInstance().getMenuCards();
        // Taps on the confirm button do nothing until at least seven cards are chosen.
        if(menuCards.size()<7)
            return;
        if (confirmButton.containsPoint(x, y))
        {
            // at least one attacking character must be selected
            boolean playerFound = false;
            // The search stops at the first card whose ownerType is 0.
            for(int j = 0; j<menuCards.size(); j++)
            {
                if(menuCards.get(j).ownerType==0)
                    playerFound = true;
                if(playerFound)
                    break;
            }
            if(playerFound)
            {
                SoundManager.playSound(126, false);
                readyToStart = true;
            }
            else{
                PlatformService.showMessage("Selection", "Please Select Atleast 1 Attacking Character !");
            }
        }
    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void handleInput(int x, int y, String[] values) {

    }

    @Override
    public void show() {
        MusicManager.playMusic(1f, "audio/music/chooseScreen/chooseScreen.ogg", -1);
    }

    @Override
    public void hide() {
        // Clearing the flag here keeps a later showing of the screen from starting the game at
        // once.
        readyToStart = false;
        HUDManager.createTimer();
    }

    public boolean readyToStart = false;
    public GUIObject confirmButton;
    public final void positionCards(){
        ArrayList<PlayerCard> cards = PlayerCardManager.getInstance().getGameCards();
        for(int i = 0; i < cards.size(); i++)
        {
            cards.get(i).setAnimPosition(descriptionRect.getX(),
                    descriptionRect.getY() + descriptionRect.getHeight() / 2f + 20);
        }
    }
    public int nextSlotIndex =-1;
    public void toggleCardSelection(PlayerCard playerCard)
    {

        // A slot of -1 means the card is still in the pool, so this branch deselects it.
        if(playerCard.slot!=-1)
        {
            Point s = playerCard.position;
            // position is the card's pool slot (placeCards), so the card slides back there.
            playerCard.setTargetPosition(s.x, s.y);
            int removeSlot = playerCard.slot;
            PlayerCardManager.getInstance().removeMenuCard(playerCard);
            playerCard.slot = -1;
            ArrayList<PlayerCard> cards = PlayerCardManager.getInstance().getMenuCards();
            // shift the following cards one slot back
            for(int i = 0; i < cards.size(); i++)
            {
                PlayerCard card = cards.get(i);

                // Only later slots move, keeping chosen cards packed from slot 0: removing slot 2
                // of five turns slots 3 and 4 into 2 and 3.
                if(card.slot>removeSlot)
                {
                    card.slot--;
                    card.setTargetPosition(selectionSlots.get(card.slot).x,
                            selectionSlots.get(card.slot).y);
                }

            }
            // This relies on the slots being packed; with four cards left it becomes 3, so the
            // next pick lands in slot 4.
            nextSlotIndex = cards.size()-1;
        }
    else{
            // Starting from -1, the first pick gets slot 0.
            nextSlotIndex++;
            // When all seven slots are taken the index reaches 7, is set back to 6, and the card
            // is not added.
            if(nextSlotIndex<selectionSlots.size()) {
                PlayerCardManager.getInstance().addMenuCard(playerCard);
                playerCard.slot = nextSlotIndex;
                playerCard.setTargetPosition(selectionSlots.get(playerCard.slot).x, selectionSlots.get(nextSlotIndex).y);
            }
        else
            nextSlotIndex = selectionSlots.size()-1;

        }
    }
    public final void layout()
    {
        // Layout is skipped while the game font is not loaded, leaving every field below as it
        // was.
        if(BitmapCacher.gameFont==null)return;
        panelY = GameManager.screenHeight*0.65f;

        // w and h size the description and grid areas from the panel image: 95% of its width and
        // 43% of its height.
        float w= panelIcon.getWidth() *0.95f;
        float h = panelIcon.getHeight()*0.43f;
        // slotWidth is one seventh of the panel width, so a 700 px panel gives 100 and slot centres
        // at 50, 150 and so on.
        int slotWidth = (int)(panelIcon.getWidth()/(float)7);
        int buttonWidth = 90;
        selectionSlots = new ArrayList<>();
        if(GameGDX.currentOrientation == GameGDX.orientation.potrait) {
            // For the three listed active screen ids, and when no screen is active, the strip is
            // anchored at 87% of the screen height; otherwise it is placed relative to panelY,
            // clear of the description area.
            if (ViewGameplay.activeScreen != null && ViewGameplay.activeScreen.id!=401 && ViewGameplay.activeScreen.id!=421 && ViewGameplay.activeScreen.id!=418) {
                sidePanelRect = new Rect(GameManager.screenWidth / 2f - panelIcon.getWidth() / 2f, panelY - h*1.2f - buttonWidth, panelIcon.getWidth(), buttonWidth);
            } else {
                sidePanelRect = new Rect(GameManager.screenWidth / 2f - panelIcon.getWidth() / 2f, GameManager.screenHeight*0.87f - buttonWidth, panelIcon.getWidth(), buttonWidth);
            }
            // Seven slot centres run left to right along the strip, one slotWidth apart and half a
            // slot in from its left and top edges.
            for (int i = 0; i < 7; i++) {
                selectionSlots.add(new Point(sidePanelRect.getX() + slotWidth/2f + i * slotWidth, sidePanelRect.getY() + slotWidth/2f));
            }
            confirmButton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight * 0.85f);
            descriptionRect = new Rect(GameManager.screenWidth / 2f - w / 2, panelY - h*1.2f - buttonWidth * 4, w, h);
            titleBox = new TextBox(BitmapCacher.gameFont, (int) (descriptionRect.getWidth() * 0.5f), "TITLE 123", 1, 4, 1.0f, 10, null, null);
            descriptionBox = new TextBox(BitmapCacher.gameFont, (int) (descriptionRect.getWidth() * 0.63f), "This is a test description , Test desciption test desciption asdasdas adsa sd asd asda sdas asd asda sda sda sd ", 2, 3, 1.0f, 10, null, null, false);
        }
        else
        {
            confirmButton.setPosition(GameManager.screenWidth*0.88f, GameManager.screenHeight*0.9f);
            // Landscape moves panelY to 80% of the height, and the description area and pool grid
            // below are measured from this value.
            panelY = GameManager.screenHeight*0.8f;
            // The strip becomes a column one button width wide and as tall as the panel image,
            // placed left of the centred panel.
            sidePanelRect = new Rect(GameManager.screenWidth / 2f - panelIcon.getWidth() *0.75f-buttonWidth, GameManager.screenHeight/2f - panelIcon.getHeight()/2f, buttonWidth, panelIcon.getHeight());
            for(int i = 0; i < 7; i++)
            {
                // Here the seven slots run down the column, one slotWidth apart.
                selectionSlots.add(new Point(sidePanelRect.getX() + slotWidth/2f, sidePanelRect.getY() + slotWidth/2f + i * slotWidth));
            }
            descriptionRect = new Rect(GameManager.screenWidth / 2f - w / 2, panelY - h*2.15f, w, h);
            titleBox = new TextBox(BitmapCacher.gameFont, (int) (descriptionRect.getWidth() * 0.5f), "TITLE 123", 1, 4, 1.0f, 10, null, null);
            descriptionBox = new TextBox(BitmapCacher.gameFont, (int) (descriptionRect.getWidth() * 0.63f), "This is a test description , Test desciption test desciption asdasdas adsa sd asd asda sdas asd asda sda sda sd ", 2, 3, 1.0f, 10, null, null, false);

        }
        float gridHeight = h + 92;
        // The grid starts at panelY minus h and is 92 pixels taller than the description area.
        gridRect = new Rect(GameManager.screenWidth / 2f - w / 2, panelY - h, w, gridHeight);
        Rect specialsRect = new Rect(GameManager.screenWidth / 2f - w / 2, panelY + 25, w, h);
        // slotWidth is recomputed from the grid width for the pool grid. For example w=665 gives 95,
        // and gridHeight 300 gives a rowHeight of 75.
        slotWidth = (int) (w / 7f);
        int rowHeight = (int) (gridHeight / 4);
        // pool grid: 4 rows of 7 slots
        poolSlots = new ArrayList<>();
        // Slots are added row by row, so pool index = row * 7 + column; index 9 is row 1, column
        // 2.
        for(int i = 0; i < 4; i++)
        {
            for(int j = 0; j<7; j++)
            {
                poolSlots.add(new Point(gridRect.getX() + slotWidth/2f + j*slotWidth, gridRect.getY() + rowHeight/2f + i*rowHeight));
            }
        }

        for(int i = 0; i < 2; i++)
        {
            for(int j = 0; j<7; j++)
            {
            }
        }

        // The manager gets this screen first, then game cards take their pool slots and their
        // animations the description area.
        PlayerCardManager.getInstance().setScreenPool(this);
        placeCards(PlayerCardManager.getInstance().getGameCards());
        positionCards();

        ArrayList<PlayerCard> cards = PlayerCardManager.getInstance().getMenuCards();
        // Cards already chosen are sent back to their slots, so a resize keeps the selection where
        // it is.
        for(int i = 0; i<cards.size(); i++)
        {
            PlayerCard card = cards.get(i);
            if(card.slot==-1)continue;
            card.setTargetPosition(selectionSlots.get(card.slot).x,
                    selectionSlots.get(card.slot).y);

        }
        // with fewer than 7 cards every unlocked card is selected automatically
        if(PlayerCardManager.getInstance().getCount()<7) {
            // Unlocked cards fill selection slots 0, 1, 2 and so on in list order, and
            // readyToStart then starts the game on the next update without a confirm tap.
            ArrayList<PlayerCard> gameCard = PlayerCardManager.getInstance().getGameCards();
            int index = 0;
            for (int i = 0; i < gameCard.size(); i++) {
                PlayerCard playerCard = gameCard.get(i);
                if (playerCard.unlocked) {
                    PlayerCardManager.getInstance().addMenuCard(playerCard);
                    playerCard.setTargetPosition(selectionSlots.get(index).x, selectionSlots.get(index).y);
                    index++;
                }
            }
            readyToStart = true;
        }
   }

    @Override
    public void resize() {
        super.resize();
        // Rebuilding the layout here recomputes every rectangle and slot for the new size and
        // orientation.
        layout();
    }

    @Override
    public void loadAssets() {
        // Loading resets the selection, so each load begins with no chosen cards and no card
        // shown.
        selectedCard = null;
        readyToStart = false;
        PlayerCardManager.getInstance().getMenuCards().clear();
        emptyIcon = HUDManager.getImage("emptyIcon");
        panelIcon = HUDManager.getImage("panel");
        descriptionIcon = HUDManager.getImage("description");
        activePanel = HUDManager.getImage("activePanel");
        borderIcon = HUDManager.getImage("border");
        // The button is built before layout because layout repositions it and reads the panel
        // image loaded above.
        confirmButton = GUIObject.createAnimationDefault(99, GameManager.screenWidth/2, (int) (GameManager.screenHeight*0.85f),new Bitmap[]{BitmapCacher.goButton, BitmapCacher.goButtonPressed});
        layout();
    }
    public void startGame()
    {
        ArrayList<PlayerCard> cards = PlayerCardManager.getInstance().getMenuCards();
        for(int i = 0; i<cards.size(); i++)
        {
            PlayerCard card = cards.get(i);
            // Every chosen card switches to its gameplay scene; in portrait it also heads to 85%
            // of the screen height.
            card.setScene(PlayerCard.scenes.gamePlay);
            if (GameGDX.currentOrientation == GameGDX.orientation.potrait)
            card.setTargetY(GameManager.screenHeight*0.85f);
        }

        TutorialManager.getInstance().clearIfDisabled();
        ViewGameplay.changeScreen(null);
    }
    public void showCardDetails(PlayerCard playerCard, boolean highlighted)
    {
        // The vocal plays only when the card is shown without the highlighted flag.
        if(!highlighted)
        playerCard.playVocal();
        titleBox.setText(playerCard.title);

        descriptionBox.setTextWithAlignment(playerCard.description);
        // paint draws this card's animation and border, so the last card shown stays marked.
        selectedCard = playerCard;
    }
}
