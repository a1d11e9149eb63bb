/*
 * Drives the ActionGame MIDlet inside a headless MicroEmulator, then checks the ImageFilters
 * transforms as pure functions on small ARGB images. All tests share the one running midlet:
 * restartIntro calls startApp to bring up a new splash screen, openLevel presses FIRE on it to
 * reach a LevelCanvas, and place writes the tank's position straight into that canvas while its
 * own loop keeps running. waitUntil polls every cross-thread condition. The job-numbered names set
 * the run order, so the destroyApp test runs after every other test.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet runs once in MicroEmulator's headless mode, as the emulator starts it; the tests run
 * in name order so that the exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActionGameTest {

    @BeforeClass
    public static void startEmulator() {
        // The system class loader makes the ActionGame loaded here the same class the emulator
        // instantiates, so its static midlet field is the one the tests read.
        Headless.main(new String[]{"--appclassloader", "system", "ActionGame"});
        assertNotNull(ActionGame.midlet);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 1000 times, 10 ms apart, so each wait gives up after roughly ten seconds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        // Checks the condition one more time so that a timeout fails the test instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the MIDlet's intro again, as the emulator does on startApp. */
    private static SplashScreen restartIntro() throws InterruptedException {
        ActionGame.midlet.startApp();
        // Read after startApp so the new splash screen is the one captured; the lambda needs it as
        // a final local.
        final SplashScreen splash = ActionGame.midlet.splashScreen;
        waitUntil(() -> ActionGame.midlet.dsp.getCurrent() == splash);
        return splash;
    }

    /** Presses FIRE on a new intro, as a player opens the first stage. */
    private static LevelCanvas openLevel() throws InterruptedException {
        SplashScreen splash = restartIntro();
        // getKeyCode turns the game action into a device key code, which the canvas maps back to
        // FIRE.
        splash.keyPressed(splash.getKeyCode(Canvas.FIRE));
        waitUntil(() -> ActionGame.midlet.dsp.getCurrent() instanceof LevelCanvas);
        return (LevelCanvas) ActionGame.midlet.dsp.getCurrent();
    }

    /** Puts the tank at a screen cell with the map scrolled by whole tiles. */
    private static void place(LevelCanvas lc, int tileX, float pixelX, int offsetX,
                              int tileY, float pixelY, int offsetY) {
        lc.tileX = tileX;
        lc.pixelX = pixelX;
        lc.offsetX = offsetX;
        lc.tileY = tileY;
        lc.pixelY = pixelY;
        lc.offsetY = offsetY;
    }

    @Test
    public void job1StartPlaysIntroToTitle() throws Exception {
        // The emulator launched the MIDlet once in startEmulator; state 4 is the point where the
        // intro has played through to the title.
        waitUntil(() -> ActionGame.midlet.dsp.getCurrent() instanceof SplashScreen);
        final SplashScreen splash = (SplashScreen) ActionGame.midlet.dsp.getCurrent();
        waitUntil(() -> splash.state == 4);
    }

    @Test
    public void job2AnyOtherKeySkipsIntro() throws Exception {
        SplashScreen splash = restartIntro();
        assertTrue(splash.state < 4);
        splash.keyPressed(splash.getKeyCode(Canvas.LEFT));
        assertEquals(4, splash.state);
        // Any key other than FIRE only ends the intro: after 200 ms the splash screen is still the
        // one on the display.
        Thread.sleep(200);
        assertSame(splash, ActionGame.midlet.dsp.getCurrent());
    }

    @Test
    public void job3FireOpensFirstStage() throws Exception {
        LevelCanvas lc = openLevel();
        assertEquals(0, lc.stage);
        assertFalse(lc.showMap);
        // Leaving the splash screen must also stop its animation thread.
        final Thread intro = ActionGame.midlet.splashScreen.thread;
        waitUntil(() -> !intro.isAlive());
    }

    @Test
    public void job4KeysSetSpeedAndHeading() throws Exception {
        LevelCanvas lc = openLevel();
        // Heading down column 3, which holds no value-0 cell, so the loop never caps the speed.
        lc.angle = 6;
        lc.keyPressed(lc.getKeyCode(Canvas.UP));
        assertTrue(lc.showMap);
        // UP switches the map view on and sets the speed to 2.
        assertEquals(2, lc.speed);
        // At targets[0], a further UP leaves the speed unchanged.
        lc.speed = lc.targets[0];
        lc.keyPressed(lc.getKeyCode(Canvas.UP));
        assertEquals(lc.targets[0], lc.speed);
        lc.speed = 1;
        lc.keyPressed(lc.getKeyCode(Canvas.DOWN));
        assertEquals(0, lc.speed);
        lc.speed = 1;
        // A repeated DOWN is ignored, unlike a single press.
        lc.keyRepeated(lc.getKeyCode(Canvas.DOWN));
        assertEquals(1, lc.speed);
        lc.angle = 11;
        // Headings wrap between 11 and 0, so twelve values are in use.
        lc.keyPressed(lc.getKeyCode(Canvas.RIGHT));
        assertEquals(0, lc.angle);
        lc.keyPressed(lc.getKeyCode(Canvas.LEFT));
        assertEquals(11, lc.angle);
    }

    @Test
    public void job4TankMovesScrollsAndStops() throws Exception {
        final LevelCanvas lc = openLevel();
        // With 32-pixel tiles, this is the second-to-last screen column.
        final int lastColumn = lc.width / 32 - 2;
        lc.angle = 3;
        place(lc, lastColumn, 30, 0, 2, 0, 0);
        lc.speed = 20;
        // At the right edge, moving further scrolls the map by one tile instead of advancing
        // tileX.
        waitUntil(() -> lc.offsetX == -32);
        assertEquals(lastColumn, lc.tileX);

        lc.speed = 5;
        Thread.sleep(60);
        lc.angle = 0;
        place(lc, 3, 0, 0, 0, 0, 0);
        // Heading up from row 0, the tank stays at the top edge and its speed drops to 1.
        waitUntil(() -> lc.speed == 1);
        assertEquals(0, lc.tileY);
        assertEquals(0f, lc.pixelY, 0f);

        // Column 1, rows 2 to 7, are value-0 cells.
        lc.angle = 6;
        place(lc, 1, 0, 0, 2, 0, 0);
        lc.speed = 100;
        waitUntil(() -> lc.speed != 100);
        // On the value-0 cells the loop cuts the speed of 100 down to 30.
        assertEquals(30, lc.speed);
    }

    @Test
    public void job5StagesAdvanceAtTheirGoals() throws Exception {
        final LevelCanvas lc = openLevel();
        // Centre in column 18, row 4, heading down with 16 pixels to spare.
        lc.angle = 6;
        lc.speed = 10;
        // An offsetX of -480 is 15 tiles of 32 pixels, so screen column 3 is map column 18; an
        // offsetY of -64 moves row 2 to row 4.
        place(lc, 3, 4, -480, 2, 4, -64);
        lc.showMap = true;
        // A paint at speed 10 leaves the stage at 0; the goal only advances the stage once the
        // speed is 9.
        lc.paint(Image.createImage(lc.width, lc.height).getGraphics());
        assertEquals(0, lc.stage);
        lc.speed = 9;
        waitUntil(() -> lc.stage == 1);
        assertFalse(lc.showMap);

        place(lc, 3, 0, 0, 2, 0, 0);
        lc.speed = lc.targets[0];
        // Sets stage 2 directly to check the next goal, which also switches to the next tank and
        // its target speed.
        lc.stage = 2;
        lc.showMap = true;
        waitUntil(() -> lc.stage == 3);
        assertEquals(1, lc.tankIndex);
        assertEquals(lc.targets[1], lc.speed);
        assertFalse(lc.showMap);

        // Centre in column 0, row 19, heading right.
        lc.speed = 5;
        Thread.sleep(60);
        lc.angle = 3;
        place(lc, 0, 4, 0, 3, 0, -512);
        lc.showMap = true;
        waitUntil(() -> lc.stage == 4);
        assertEquals(2, lc.tankIndex);
        assertFalse(lc.showMap);
        // After the last goal, stage 4 shows the closing message.
        assertEquals("Поздравляем.", lc.contentString[lc.stage]);
        lc.paint(Image.createImage(lc.width, lc.height).getGraphics());
    }

    private static int[] pixels(Image image) {
        int[] out = new int[image.getWidth() * image.getHeight()];
        // Reads every pixel row by row, with the image width as the scan length.
        image.getRGB(out, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return out;
    }

    private static Image image(int width, int... argb) {
        // Keeps the alpha channel, and derives the height from the array length.
        return Image.createRGBImage(argb, width, argb.length / width, true);
    }

    @Test
    public void job6ApplyFilter() {
        // (10,20,31), (250,200,100), gray 128 and gray 224, all at alpha 0x80.
        Image in = image(4, 0x800A141F, 0x80FAC864, 0x80808080, 0x80E0E0E0);
        // Each row is the output of that filter number. Filter 0 averages the channels:
        // (10+20+31)/3 gives 20. Filter 1 inverts them: 255−10 gives 0xF5. Filters 2 and 3
        // subtract or add 20, clamped to 0 and 255. Alpha 0x80 is kept by every filter.
        int[][] expected = {
            {0x80141414, 0x80B7B7B7, 0x80808080, 0x80E0E0E0},
            {0x80F5EBE0, 0x8005379B, 0x807F7F7F, 0x801F1F1F},
            {0x8000000B, 0x80E6B450, 0x806C6C6C, 0x80CCCCCC},
            {0x801E2833, 0x80FFDC78, 0x80949494, 0x80F4F4F4},
            {0x80643C14, 0x80FFDFB7, 0x80D0A880, 0x80FFFFE0},
            null,
            null,
            {0x80000000, 0x80FFFFFF, 0x80000000, 0x80FFFFFF},
            {0x80000000, 0x80E0C060, 0x80808080, 0x80E0E0E0},
            {0x800A141F, 0x800FA764, 0x80808080, 0x805E5E5E},
        };
        for (int filter = 0; filter < expected.length; filter++) {
            // Filters 5 and 6 are checked separately below.
            if (expected[filter] != null) {
                assertArrayEquals("filter " + filter, expected[filter], pixels(ImageFilters.applyFilter(in, filter)));
            }
        }
        // An unknown filter number returns the pixels unchanged.
        assertArrayEquals(pixels(in), pixels(ImageFilters.applyFilter(in, 42)));

        int[] blurred = pixels(ImageFilters.applyFilter(image(3, 0x80FF9009, 0x80000000, 0x80000000,
                0x80000000, 0x80000000, 0x80000000, 0x80000000, 0x80000000, 0x80000000), 5));
        // Only the centre of the 3x3 image is blurred: it is the mean of all nine pixels, so
        // 0xFF/9 gives 0x1C, 0x90/9 gives 0x10 and 0x09/9 gives 0x01, while the edge pixels stay
        // as they are.
        assertArrayEquals(new int[]{0x80FF9009, 0x80000000, 0x80000000, 0x80000000, 0x801C1001,
                0x80000000, 0x80000000, 0x80000000, 0x80000000}, blurred);

        int[] own = {0x80010203, 0x80040506, 0x80070809, 0x800A0B0C, 0x800D0E0F, 0x80101112};
        // Filter 6 may rearrange pixels, but each output pixel must be one of the input pixels.
        for (int pixel : pixels(ImageFilters.applyFilter(image(6, own.clone()), 6))) {
            assertTrue(Arrays.toString(own), Arrays.stream(own).anyMatch(p -> p == pixel));
        }
    }

    @Test
    public void job7OtherTransforms() {
        // The offsets are clamped per channel: 10−20 gives 0, 250+20 gives 0xFF, and 128+5 gives
        // 0x85, with alpha 0x40 kept.
        assertArrayEquals(new int[]{0x4000FF85},
                pixels(ImageFilters.addColorOffset(image(1, 0x400AFA80), -20, 20, 5)));
        assertArrayEquals(new int[]{0x91112233, 0x91445566},
                pixels(ImageFilters.setAlpha(image(2, 0x00112233, 0xFF445566), 0x91)));

        int a = 0xFF0000AA, b = 0xFF0000BB, c = 0xFF0000CC, d = 0xFF0000DD;
        // Nearest-neighbour scaling: output x (or y) maps to source x*2/3 rounded down, so 0 and 1
        // pick column 0 and 2 picks column 1.
        assertArrayEquals(new int[]{a, a, b, a, a, b, c, c, d},
                pixels(ImageFilters.scaleImage(image(2, a, b, c, d), 3, 3)));

        // A 5x5 image marked right of the centre, at x 4, y 2.
        int[] marked = new int[25];
        marked[2 * 5 + 4] = 0xFFFF0000;
        int[] turned = new int[25];
        turned[4 * 5 + 2] = 0xFFFF0000;
        // Turning by 90 moves the mark from (4,2) to (2,4), from right of the centre to below it;
        // an angle of 0 leaves the image as it was.
        assertArrayEquals(turned, pixels(ImageFilters.rotateImage(image(5, marked.clone()), 90)));
        assertArrayEquals(marked, pixels(ImageFilters.rotateImage(image(5, marked.clone()), 0)));
    }

    @Test
    public void job8DestroyAppEndsMidlet() throws Exception {
        // Runs last, so destroying the MIDlet cannot affect the other tests.
        assertSame(ActionGame.midlet, MIDletBridge.getCurrentMIDlet());
        ActionGame.midlet.destroyApp(true);
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != ActionGame.midlet);
    }
}
