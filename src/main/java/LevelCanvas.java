/*
 * Runs a one-map tank level on a full-screen canvas. The constructor loads the images, builds the
 * tile map and the rotated tiles, then starts a thread that runs run. Each pass of run moves the
 * tank one small step, scrolls the map and calls repaint. paint, keyPressed, keyRepeated and the
 * movement step in run all lock this canvas, so they share the position, scroll, speed, angle,
 * stage and tankIndex fields without interleaving. Keys change speed and heading. drawMap draws
 * the map and the tank, and it advances stage once a goal is met; paint then shows that stage's
 * message until the next key press.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class LevelCanvas extends Canvas implements Runnable {

    /**
     * Canvas size in pixels, read once after full-screen mode is on; run also uses it to decide
     * when the map scrolls.
     */
    public int width, height;
    /**
     * img holds the three tank images, indexed by tankIndex. road, grass and wall each hold one
     * tile in four turns: index 1 is turned by ROT90, 2 by ROT180 and 3 by ROT270.
     */
    public Image img[], road[], grass[], wall[], floor;
    /**
     * offsetX and offsetY are the map scroll in pixels, changed in 32-pixel steps and never above
     * 0. speed sets how often run steps and is capped by targets[tankIndex].
     */
    public int offsetX, offsetY, speed=1;
    /**
     * Tank position inside its screen tile, 0 to 32 pixels on each axis; the tank's map pixel is
     * tileX*32 - offsetX + pixelX.
     */
    public float pixelX, pixelY;
    /**
     * Per-tank speed cap, indexed by tankIndex: UP stops at this value, and stage 2 is met on
     * reaching it.
     */
    public short[] targets;
    /**
     * tankIndex picks both the tank image and its entry in targets. stage picks the message and
     * the goal checked in drawMap.
     */
    public byte  tankIndex=0, stage=0;
    /**
     * Messages paint shows while showMap is false, one for each stage value from 0 to 4.
     */
    public String[] contentString;
    /**
     * While false, paint shows the stage message; the first key press sets it, and drawMap clears
     * it when a goal is met.
     */
    public boolean showMap=false;

    /**
     * Off-screen image that drawMap paints into and paint copies to the screen.
     */
    public Image backBuffer;
    public Graphics bufferGraphics;

    /**
     * Tank tile relative to the screen, not the map; the scroll code in run keeps it away from the
     * right and bottom edges.
     */
    public int tileX, tileY;
    /**
     * Heading in twelve steps, 0 to 11, passed to rotateImage as 30*angle; in run, 0 moves up, 3
     * right, 6 down and 9 left.
     */
    public byte angle=3;
    public Thread thread;
    /**
     * Tile codes by [row][column], 20 by 20. Code 0 draws no tile, and it is the code on which run
     * caps speed at 30.
     */
    public byte MapArray[][];

    /**
     * Order matters here: width and height are read after full-screen mode is set, the back buffer
     * needs them, the rotated tiles need the base images, and the thread starts last so run sees
     * every field set.
     */
    public LevelCanvas() {

        // Активируем полноэкранный режим. По умолчанию он отключен.
        setFullScreenMode(true);

        // Проинициализируем значения параметров width и height.
        // Эти параметры будут содержать ширину и высоту холста в пикселях.
        width = getWidth();
        height = getHeight();

        backBuffer = Image.createImage(width, height);
        bufferGraphics = backBuffer.getGraphics();

        img = new Image[3];

        road = new Image[4];
        grass = new Image[4];
        wall = new Image[4];

        // A missing resource only prints a stack trace and leaves its image null; a missing base
        // tile then makes the rotation steps below throw NullPointerException.
        try {
            img[2] = Image.createImage("/res/tank.png");
            img[1] = Image.createImage("/res/t1.gif");
            img[0] = Image.createImage("/res/v1.gif");
            floor = Image.createImage("/map/iv1.png");
            wall[0] = Image.createImage("/map/iv4.png");
            road[0] = Image.createImage("/map/iv2.png");
            grass[0] = Image.createImage("/map/iv3.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // target - параметр необходимый для прохождения карты, и зависящий от нее
        // в данном случае требуются поочередное достижение определенных координат и скорости
        targets = new short[]{320, 160, 60};
        // messege - то что показывается на экране при загрузке карты
        contentString = new String[]{"Доберись до точки", "Доберись до точки", "Набери макс. скорость",
                "Доберись до точки", "Поздравляем."};
        MapArray = new byte[][]{
                    {6, 6, 6, 6, 6, 6, 10, 1, 3, 0, 0, 0, 0, 2, 1, 9, 7, 7, 7, 7},
                    {13, 0, 8, 7, 7, 7, 4, 1, 9, 7, 13, 0, 0, 2, 1, 1, 1, 1, 1, 1},
                    {3, 0, 2, 1, 1, 1, 1, 1, 1, 1, 3, 0, 0, 2, 1, 1, 5, 10, 1, 5},
                    {12, 0, 2, 1, 5, 6, 6, 6, 10, 1, 3, 0, 0, 2, 1, 1, 3, 2, 1, 3},
                    {0, 0, 2, 1, 3, 0, 0, 0, 2, 1, 3, 0, 0, 2, 1, 1, 3, 2, 1, 3},
                    {0, 0, 2, 1, 9, 7, 7, 7, 4, 1, 9, 7, 13, 2, 1, 1, 3, 2, 1, 9},
                    {0, 0, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 2, 1, 1, 3, 2, 1, 1},
                    {0, 0, 2, 1, 5, 10, 1, 5, 6, 6, 10, 1, 9, 4, 1, 1, 3, 2, 1, 1},
                    {7, 7, 4, 1, 9, 4, 1, 3, 8, 7, 4, 1, 1, 1, 1, 1, 3, 11, 6, 6},
                    {1, 1, 1, 1, 1, 1, 1, 3, 2, 1, 1, 1, 5, 10, 1, 1, 3, 0, 0, 0},
                    {6, 6, 10, 1, 5, 6, 6, 12, 2, 5, 10, 1, 3, 2, 1, 1, 3, 0, 0, 0},
                    {0, 0, 2, 1, 9, 7, 7, 7, 4, 9, 4, 1, 3, 2, 1, 1, 3, 8, 7, 7},
                    {0, 0, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 2, 1, 1, 3, 2, 1, 1},
                    {0, 0, 11, 6, 6, 10, 1, 5, 6, 6, 6, 6, 12, 2, 1, 1, 3, 2, 1, 1},
                    {0, 0, 0, 8, 7, 4, 1, 3, 8, 13, 8, 7, 7, 4, 1, 1, 3, 2, 1, 5},
                    {7, 7, 7, 4, 1, 1, 1, 3, 2, 3, 2, 1, 1, 1, 1, 1, 3, 2, 1, 3},
                    {1, 1, 1, 1, 1, 5, 6, 12, 2, 3, 2, 1, 5, 10, 1, 1, 3, 2, 1, 3},
                    {1, 5, 6, 10, 1, 9, 7, 7, 4, 9, 4, 1, 3, 2, 1, 1, 9, 4, 1, 3},
                    {1, 3, 0, 2, 1, 1, 1, 1, 1, 1, 1, 1, 3, 2, 1, 1, 1, 1, 1, 3},
                    {1, 3, 0, 2, 1, 5, 6, 6, 6, 6, 6, 6, 12, 2, 1, 1, 5, 6, 6, 12}
                };
        //Изначальные координаты танка
        tileX = 3;
        // The tank starts at screen tile (3, 2), heading right (angle 3) at speed 1, so run moves
        // it one pixel to the right per second until a key changes that.
        tileY = 2;


        /*Автогенерация повротных плиток, перед графическим представлением, позволяет
          их быстро получать*/
        road[1] = Image.createImage(road[0], 0, 0,
                road[0].getWidth(), road[0].getHeight(), Sprite.TRANS_ROT90);
        road[2] = Image.createImage(road[0], 0, 0,
                road[0].getWidth(), road[0].getHeight(), Sprite.TRANS_ROT180);
        road[3] = Image.createImage(road[0], 0, 0,
                road[0].getWidth(), road[0].getHeight(), Sprite.TRANS_ROT270);

        grass[1] = Image.createImage(grass[0], 0, 0,
                grass[0].getWidth(), grass[0].getHeight(), Sprite.TRANS_ROT90);
        grass[2] = Image.createImage(grass[0], 0, 0,
                grass[0].getWidth(), grass[0].getHeight(), Sprite.TRANS_ROT180);
        grass[3] = Image.createImage(grass[0], 0, 0,
                grass[0].getWidth(), grass[0].getHeight(), Sprite.TRANS_ROT270);

        wall[1] = Image.createImage(wall[0], 0, 0,
                wall[0].getWidth(), wall[0].getHeight(), Sprite.TRANS_ROT90);
        wall[2] = Image.createImage(wall[0], 0, 0,
                wall[0].getWidth(), wall[0].getHeight(), Sprite.TRANS_ROT180);
        wall[3] = Image.createImage(wall[0], 0, 0,
                wall[0].getWidth(), wall[0].getHeight(), Sprite.TRANS_ROT270);
        // The map starts unscrolled, with the tank at the top-left corner of its tile.
        offsetX = 0;
        offsetY = 0;
        pixelX = 0;
        pixelY = 0;

        // paint and the key handlers are called on the UI thread while this thread moves the tank,
        // which is why they share the canvas lock.
        thread = new Thread(this);
        thread.start();
    }

    // отрисовка карты или сообщения этапа
    public final synchronized void paint(Graphics g) {
        setFullScreenMode(true);
        // The screen gets the buffer as drawn during the previous paint; drawMap below redraws the
        // buffer for the next repaint, so what is shown trails by one frame.
        g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        if(showMap){
            drawMap(bufferGraphics);
        }else{
            // The message is drawn straight onto the screen over the last buffer image, centred
            // horizontally with its top at mid-height; stage must be 0 to 4 to index
            // contentString.
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(0x00ff00);
            g.drawString((stage + 1) + ". " + contentString[stage], width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Fills the buffer green, then draws the tiles, the tank with its shadow and the speed, then
     * tests the current stage's goal; stage therefore advances only while the map is being
     * painted.
     */
    private void drawMap(Graphics g) {
        setFullScreenMode(true);
        g.setColor(0x3cd625);
        g.fillRect(0, 0, width, height);
        // i indexes rows but is bounded by the row length, and j does the reverse, so MapArray
        // must stay square.
        for (int i = 0; i < MapArray[0].length; i++) {
            for (int j = 0; j < MapArray.length; j++) {
                // Codes 1 to 13 each pick one image; 0 or any other code draws nothing over the
                // green fill. Tile (i, j) lands at j*32+offsetX, i*32+offsetY, so column 18, row 4
                // with no scroll is drawn at (576, 128).
                if (MapArray[i][j] == 1) {
                    g.drawImage(floor,
                            j * 32 + offsetX, i * 32 + offsetY, Graphics.LEFT | Graphics.TOP);
                }
                if (MapArray[i][j] == 2) {
                    g.drawImage(road[3],
                            j * 32 + offsetX, i * 32 + offsetY, Graphics.LEFT | Graphics.TOP);
                }
                if (MapArray[i][j] == 3) {
                    g.drawImage(road[1],
                            j * 32 + offsetX, i * 32 + offsetY, Graphics.LEFT | Graphics.TOP);
                }
                if (MapArray[i][j] == 4) {
                    g.drawImage(grass[0],
                            j * 32 + offsetX, i * 32 + offsetY, Graphics.LEFT | Graphics.TOP);
                }
                if (MapArray[i][j] == 5) {
                    g.drawImage(grass[2],
                            j * 32 + offsetX, i * 32 + offsetY, Graphics.LEFT | Graphics.TOP);
                }
                if (MapArray[i][j] == 6) {
                    g.drawImage(road[2],
                            j * 32 + offsetX, i * 32 + offsetY, Graphics.LEFT | Graphics.TOP);
                }
                if (MapArray[i][j] == 7) {
                    g.drawImage(road[0],
                            j * 32 + offsetX, i * 32 + offsetY, Graphics.LEFT | Graphics.TOP);
                }
                if (MapArray[i][j] == 8) {
                    g.drawImage(wall[0],
                            j * 32 + offsetX, i * 32 + offsetY, Graphics.LEFT | Graphics.TOP);
                }
                if (MapArray[i][j] == 9) {
                    g.drawImage(grass[1],
                            j * 32 + offsetX, i * 32 + offsetY, Graphics.LEFT | Graphics.TOP);
                }
                if (MapArray[i][j] == 10) {
                    g.drawImage(grass[3],
                            j * 32 + offsetX, i * 32 + offsetY, Graphics.LEFT | Graphics.TOP);
                }
                if (MapArray[i][j] == 11) {
                    g.drawImage(wall[3],
                            j * 32 + offsetX, i * 32 + offsetY, Graphics.LEFT | Graphics.TOP);
                }
                if (MapArray[i][j] == 12) {
                    g.drawImage(wall[2],
                            j * 32 + offsetX, i * 32 + offsetY, Graphics.LEFT | Graphics.TOP);
                }
                if (MapArray[i][j] == 13) {
                    g.drawImage(wall[1],
                            j * 32 + offsetX, i * 32 + offsetY, Graphics.LEFT | Graphics.TOP);
                }
            }
        }

        //Создаем тени от танков
        
        final Image shadow = ImageFilters.addColorOffset(
                ImageFilters.rotateImage(
                    img[tankIndex], 30*angle),
                    -200, -200, -200);

        // The shadow is the rotated tank passed through addColorOffset with -200 on each channel.
        // It is drawn one pixel left and one pixel down, before the tank, so the tank is painted
        // over it.
        int shadowOffset = 1;
        g.drawImage(shadow,
                (int)(tileX * 32 + pixelX - shadowOffset),
                (int)(tileY * 32 + pixelY + shadowOffset),
                Graphics.LEFT | Graphics.TOP);

        //Рисуем танки
        g.drawImage(
                    ImageFilters.rotateImage(img[tankIndex], 30*angle),
                    (int)(tileX * 32 + pixelX),
                    (int)(tileY * 32 + pixelY),
                    Graphics.LEFT | Graphics.TOP);

        // Current speed, right-aligned in the top-right corner.
        g.setColor(255, 0, 0);
        g.drawString("Speed: " + String.valueOf(speed), width, 0,
                Graphics.RIGHT | Graphics.TOP);

        //Этапы
        if (stage == 0) {
            // Guide line from the centre of the tank image to the goal: 576 = 18*32 and 128 =
            // 4*32, plus the scroll and 6 pixels, so it points just inside column 18, row 4.
            g.drawLine((int) (tileX * 32 + pixelX + img[tankIndex].getWidth() / 2),
                    (int) (tileY * 32 + pixelY + img[tankIndex].getHeight() / 2), 576 + offsetX + 6, 128 + offsetY + 6);
            // Maps the tank image's centre to a map tile the same way run does. For example, tileY
            // 3, offsetY -32, pixelY 0 and a 32-pixel-tall image give (96+32+16)/32 = 4.5, which
            // truncates to row 4. speed must also be under 10, so the tank has to arrive slowly.
            if (((int) ((tileY * 32 - offsetY + pixelY + img[tankIndex].getHeight() / 2) / 32f)) == 4
                    && ((int) ((tileX * 32 - offsetX + pixelX + img[tankIndex].getWidth() / 2) / 32f)) == 18 && speed < 10) {
                // Clearing showMap makes paint show the next stage's message until a key is
                // pressed.
                stage++;
                showMap = false;
            }
        }

        if (stage == 1) {
            // Stage 1 points to and tests column 14, row 19 (448 = 14*32, 608 = 19*32).
            g.drawLine((int) (tileX * 32 + pixelX + img[tankIndex].getWidth() / 2),
                    (int) (tileY * 32 + pixelY + img[tankIndex].getHeight() / 2), 448 + offsetX + 6, 608 + offsetY + 6);
            if (((int) ((tileY * 32 - offsetY + pixelY + img[tankIndex].getHeight() / 2) / 32f)) == 19
                    && ((int) ((tileX * 32 - offsetX + pixelX + img[tankIndex].getWidth() / 2) / 32f)) == 14 && speed < 10) {
                stage++;
                showMap = false;
            }
        }

        if (stage == 2) {
            // Stage 2 has no position goal; it is met once speed reaches the current tank's cap,
            // 320 for tank 0.
            g.drawString("Need: " + String.valueOf(targets[tankIndex]), 0, 0,
                    Graphics.LEFT | Graphics.TOP);
            // UP stops at targets[tankIndex], so this fires when the player has raised speed to
            // the cap; at 320, run sleeps 1000/320 = 3 ms per step.
            if (speed >= targets[tankIndex]) {
                stage++;
                showMap = false;
                tankIndex++; // следующий танк
                speed = targets[tankIndex]; // скорость сбрасывается до предела нового танка
            }
        }

        if (stage == 3) {
            // Stage 3 points to and tests column 0, row 19 (608 = 19*32), now with tank 1.
            g.drawLine((int) (tileX * 32 + pixelX + img[tankIndex].getWidth() / 2),
                    (int) (tileY * 32 + pixelY + img[tankIndex].getHeight() / 2), 0 + offsetX + 6, 608 + offsetY + 6);
            if (((int) ((tileY * 32 - offsetY + pixelY + img[tankIndex].getHeight() / 2) / 32f)) == 19
                    && ((int) ((tileX * 32 - offsetX + pixelX + img[tankIndex].getWidth() / 2) / 32f)) == 0 && speed < 10) {
                stage++;
                showMap = false;
                // After this, tankIndex is 2, the third image, and drawMap has no test for stage
                // 4, so play goes on with no further goal.
                tankIndex++;
            }
        }
    }

    //UP - быстрее, DOWN - медленнее
    //LEFT/RIGHT - поворот на 30 градусов
    public final synchronized void keyPressed(int keyCode) {
        // Maps the raw key code to a game action, so any key the device reports as UP, DOWN, LEFT
        // or RIGHT works.
        int KEY = getGameAction(keyCode);
        // Any key first dismisses the stage message, and the same press still acts below.
        if(!showMap) showMap = true;
        // UP stops at the current tank's cap; a single DOWN press can bring speed to 0.
        if (KEY == Canvas.UP) { if(speed < targets[tankIndex])speed++; }
        if (KEY == Canvas.DOWN) { if(speed > 0)speed--; }
        // angle wraps within 0 to 11: RIGHT from 11 gives 0, and LEFT from 0 gives 11.
        if (KEY == Canvas.RIGHT) {angle++; if(angle>11)angle-=12; }
        if (KEY == Canvas.LEFT) {angle--; if(angle<0)angle+=12;}
    }

    /**
     * Held keys act like single presses but do not dismiss the message, and held DOWN stops at 1
     * instead of 0.
     */
    public final synchronized void keyRepeated(int keyCode) {
        int KEY = getGameAction(keyCode);
        if (KEY == Canvas.UP) { if(speed < targets[tankIndex])speed++; }
        if (KEY == Canvas.DOWN) { if(speed > 1)speed--; }
        if (KEY == Canvas.RIGHT) {angle++; if(angle>11)angle-=12; }
        if (KEY == Canvas.LEFT) {angle--; if(angle<0)angle+=12;}
    }

    /**
     * Game loop. Under the canvas lock, each pass caps speed on code-0 tiles, moves the tank one
     * step along angle and scrolls the map. It then sleeps outside the lock, so key events can get
     * in, and requests a repaint.
     */
    public final void run(){
        while (true) {
            try {
                // Paint and the key handlers never see the tank between two of these updates.
                synchronized (this) {
                // вне карты индекс выходит за границы - игнорируем
                try {
                    // Looks up the map tile under the centre of the tank image, as (tileY*32 -
                    // offsetY + pixelY + h/2)/32 truncated, and likewise for the column; on a
                    // code-0 tile, speed above 30 is cut to 30.
                    if (MapArray[(int) ((tileY * 32 - offsetY + pixelY + img[tankIndex].getHeight() / 2) / 32f)][(int) ((tileX * 32 - offsetX + pixelX + img[tankIndex].getWidth() / 2) / 32f)] == 0 && speed > 30) {
                        speed = 30;
                    }
                } catch (Exception ignored) {
                }

                // Each case moves by a fixed step of at most one pixel per axis; speed changes
                // only how often this runs. Moves with an upward or leftward part first check that
                // the tank is not at the map's top or left edge (tile, scroll and pixel all zero);
                // if it is, the tank stays and speed drops to 1.
                switch (angle) {

                    case 0: if ((tileY > 0 || offsetY > 0 || pixelY > 0)) {
                            pixelY -= 1;
                            // Crossing into the tile above: pixelY restarts at 32 and tileY drops
                            // by one.
                            if (pixelY < 0) {
                                pixelY = 32;
                                tileY -= 1;
                            }break;
                        }
                        speed = 1; break;
                    // The else belongs only to the edge check, and the break that follows ends the
                    // case either way.
                    case 1:if ((tileY > 0 || offsetY > 0 || pixelY > 0)){
                            pixelY -= 0.5;
                            pixelX += 0.25;
                                if (pixelY < 0) {
                                    pixelY = 32;
                                    tileY -= 1;
                                }

                                if (pixelX > 32) {
                                    pixelX = 0;
                                    tileX += 1;
                                }

                        }else speed=1;break;
                    case 2: if ((tileY > 0 || offsetY > 0 || pixelY > 0)) {
                            pixelY -= 0.25;
                            pixelX += 0.5;

                            if (pixelY < 0) {
                                pixelY = 32;
                                tileY -= 1;
                            }
                            if (pixelX > 32) {
                                pixelX = 0;
                                tileX += 1;
                            }break;
                        }
                        speed = 1; break;
                    // Headings 3 to 6 (right, down and those between) have no edge check.
                    case 3:
                        pixelX += 1;
                        if (pixelX > 32) {
                            pixelX = 0;
                            tileX += 1;
                        }break;
                    case 4:
                        pixelY += 0.25;
                        pixelX += 0.5;

                        if (pixelY > 32) {
                            pixelY = 0;
                            tileY += 1;
                        }
                        if (pixelX > 32) {
                            pixelX = 0;
                            tileX += 1;
                        }break;
                    case 5:
                        pixelY += 0.5;
                        pixelX += 0.25;
                        if (pixelY > 32) {
                            pixelY = 0;
                            tileY += 1;
                        }
                        if (pixelX > 32) {
                            pixelX = 0;
                            tileX += 1;
                        }
                        break;
                    case 6:
                        pixelY += 1;
                        if (pixelY > 32) {
                            pixelY = 0;
                            tileY += 1;
                        }
                        break;
                    case 7:
                        if ((tileX > 0 || offsetX > 0 || pixelX > 0) ) {
                            pixelY += 0.5;
                            pixelX -= 0.25;
                            if (pixelY > 32) {
                                pixelY = 0;
                                tileY += 1;
                            }
                            if (pixelX < 0) {
                                pixelX = 32;
                                tileX -= 1;
                            }break;
                        }
                        speed=1;break;
                    case 8:if ((tileX > 0 || offsetX > 0 || pixelX > 0)){
                            pixelY += 0.25;
                            pixelX -= 0.5;
                                if (pixelY > 32) {
                                    pixelY = 0;
                                    tileY += 1;
                                }
                                if (pixelX < 0) {
                                    pixelX = 32;
                                    tileX -= 1;
                                }
                            break;
                        }
                        speed=1;break;
                    case 9: if ((tileX > 0 || offsetX > 0 || pixelX > 0)) {
                            pixelX -= 1;
                            if (pixelX < 0) {
                                pixelX = 32;
                                tileX -= 1;
                            }
                            break;
                        }
                        speed=1;break;
                    // Up-left headings need both edges clear; at either edge the tank stays and
                    // speed drops to 1.
                    case 10:
                        if ((tileY > 0 || offsetY > 0 || pixelY > 0)) {
                            if ((tileX > 0 || offsetX > 0 || pixelX > 0)) {
                                pixelY -= 0.25;
                                pixelX -= 0.5;
                                if (pixelY < 0) {
                                    pixelY = 32;
                                    tileY -= 1;
                                }
                                if (pixelX < 0) {
                                    pixelX = 32;
                                    tileX -= 1;
                                }
                                break;
                            }
                            speed = 1;
                            break;
                        }
                        speed = 1;
                        break;
                    case 11:
                        if ((tileY > 0 || offsetY > 0 || pixelY > 0)) {
                            if ((tileX > 0 || offsetX > 0 || pixelX > 0)) {
                                pixelY -= 0.5;
                                pixelX -= 0.25;
                                if (pixelY < 0) {
                                    pixelY = 32;
                                    tileY -= 1;
                                }
                                if (pixelX < 0) {
                                    pixelX = 32;
                                    tileX -= 1;
                                }
                                break;
                            }
                            speed = 1;
                            break;
                        }
                        speed = 1;
                        break;
                }


                // Scrolling moves the tank back one tile and the map 32 pixels, so tileX*32 -
                // offsetX is unchanged. For example, width 240 gives 240/32 - 2 = 5, so at tileX 6
                // the tank goes back to 5 and offsetX becomes -32.
                if (tileX > width / 32 - 2) {
                    tileX -= 1;
                    offsetX -= 32;
                }
                // Scrolls back only while the map is scrolled (offsetX < 0), which keeps offsetX
                // at or below 0.
                if (tileX < 2 && offsetX < 0) {
                    tileX += 1;
                    offsetX += 32;
                }
                // Rows follow the same rule, using height.
                if (tileY > height / 32 - 2) {
                    tileY -= 1;
                    offsetY -= 32;
                }
                if (tileY < 2 && offsetY < 0) {
                    tileY += 1;
                    offsetY += 32;
                }
                }

                // Speed sets only the delay; at speed 0 the tank still steps once per second.
                Thread.sleep((speed > 0) ? 1000 / speed : 1000);

            } catch (InterruptedException ex) {
                // Interrupting the thread ends the loop; this is its only exit.
                return;
            }
            // Requests a paint after every step; paint calls drawMap, which also runs the stage
            // goal tests.
            repaint();
        }
    }
}
