/*
 * Runs an arcade shooter as a single MIDlet. One thread ticks every 80 ms: it samples the key bits
 * gathered by the canvas callbacks, advances a three-level task state machine in doSync, and asks
 * the canvas to repaint. The canvas paint then calls drawSync to render the same task. The task
 * numbers (thisTask1 mode, thisTask2 step, thisTask3 frame count) are copied from their next
 * values once per tick in update, so a change written to the next fields takes effect on the
 * following frame. Drawing goes through an AGraphics wrapper that scales a 240-pixel logical frame
 * by 3/4. Resources come from numbered length-prefixed files, and settings, scores and credits
 * come from record stores.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The MIDlet is also the game thread. Nearly all game state is static and shared between the key
 * callbacks, the paint callback and the loop.
 */
public final class FantasyZone extends MIDlet implements Runnable
{
    /**
     * Order matters here: loadString must fill the string table before anything calls getString,
     * and it needs clazz, which is set just above it.
     */
    public FantasyZone()
    {
        font = Font.getDefaultFont();

        midlet = this;
        clazz  = getClass();

        loadString();
        canvas = new AdvancedCanvas(this);

        pause = false;
        outMemError = false;

        // The first update copies these into thisTask1..3, so the game begins in task 2 (loading)
        // at step 0, frame 0, and the credit check in task 1 is not entered from here.
        nextTask1 = 2;
        nextTask2 = 0;
        nextTask3 = 0;
    }

    /**
     * The logo image is shared by drawLoad and drawNowLoading, loaded on first use and then kept.
     * cntLoading counts finished title loads, and the logo screen of drawNowLoading appears only
     * while it is still 0.
     */
    static Image imgSegalogo = null;
    static int cntLoading = 0;

    // Credit Management
    //-----------------------------------------------------------------
    public              int             fee_state               = REG_STATE_CHECK_FIRST;
    //-----------------------------------------------------------------

    // Credit Management
    //-----------------------------------------------------------------
    public              String          strg;
    public              String          strg1;

    /**
     * These are the registration states in the order doCheckRegistration moves through them.
     * States 1 to 5 also index regMessage as fee_state - 1, so CONNECTING selects row 0 and
     * SYSTEM_ERROR row 4.
     */
    public static final int   REG_STATE_CHECK_FIRST    = 0;
    public static final int   REG_STATE_CONNECTING     = 1;
    public static final int   REG_STATE_BAD_NETWORK_QUARITY = 2;
    public static final int   REG_STATE_NOT_AUTHORIZE  = 3;
    public static final int   REG_STATE_INVALID_SIM     = 4;
    public static final int   REG_STATE_SYSTEM_ERROR    = 5;
    public static final int   REG_STATE_OK              = 6;
    public static final int   REG_STATE_MAX             = 7;

    /**
     * These are the server reply codes; checkRegistration matches the parsed reply against the raw
     * numbers 0, 1 and 2.
     */
    public static final int   REG_SYSTEM_ERROR          = -1;
    public static final int   REG_CHECK_OK              = 0;
    public static final int   REG_CHECK_NOT_AUTHORIZE   = 1;
    public static final int   REG_CHECK_INVALID_SIM     = 2;

    /**
     * Names the record store that holds the credit record. Its 12-byte layout is a big-endian
     * credit count at offset 0 (4 bytes) followed by 8 bytes at offset 4 sized by
     * REG_SRAM_TIME_SIZE.
     */
    public static String        REG_SRAM_NAME           = "p";

    public static final int   REG_SRAM_CREDIT           = 0;
    public static final int   REG_SRAM_TIME             = 4;

    public static final int   REG_SRAM_SIZE             = 12;
    public static final int   REG_SRAM_CREDIT_SIZE      = 4;
    public static final int   REG_SRAM_TIME_SIZE        = 8;

    /**
     * bufReg keeps the whole record between the read in doCheckRegistration and the write in
     * saveCredit. isUseFirstTime records that the store did not exist, so the first save adds the
     * record instead of overwriting record 1. spi_state2 becomes 1 once a credit has been spent,
     * which check_reg reports.
     */
    private static byte[]       bufReg;
    private static boolean      isUseFirstTime;
    private static int          spi_state2              = 0;
    private static int          regCredit;
    //-----------------------------------------------------------------

    protected
    final void drawCheckRegistration()
    {
        // Rows follow the state numbers from CONNECTING (1) to SYSTEM_ERROR (5). OK and MAX have
        // no row, which is why the guard below excludes them along with CHECK_FIRST.
        final String[][] regMessage =
        {
            // REG_STATE_CONNECTING
            {
                "Now connecting..."
            },
            // REG_STATE_BAD_NETWORK_QUARITY
            {
                "Unable to connect",
                "game server."
            },
            // REG_STATE_NOT_AUTHORIZE
            {
                "You are not",
                "authorized to play.",
                "Please subscribe",
                "Acme Play."
            },
            // REG_STATE_INVALID_SIM
            {
                "You did not",
                "subscribe",
                "Acme Play.",
                "If you want to",
                "play this game,",
                "please subscribe",
                "Acme Play.",
            },
            // REG_STATE_SYSTEM_ERROR
            {
                "Unable to connect",
                "game server,",
                "please try later."
            }
        };

        // Only the waiting and error states draw; CHECK_FIRST, OK and MAX leave the frame
        // untouched.
        if (fee_state != REG_STATE_CHECK_FIRST && fee_state != REG_STATE_OK && fee_state != REG_STATE_MAX)
        {
            if (fee_state == REG_STATE_BAD_NETWORK_QUARITY)
            {
                // In the network-failure state, a new left soft key press (bit 0x20000) sends the
                // machine back to CONNECTING. The bit is cleared so the same press is not acted on
                // again, and the labels are hidden while connecting; otherwise Retry/Exit are
                // shown.
                if ((keyPush & 0x20000) != 0)
                {
                    fee_state = REG_STATE_CONNECTING;
                    setSoftKey(null, null);
                    keyPush &= ~0x20000;
                }
                else
                {
                    setSoftKey("Retry", "Exit");
                }
            }

            // These coordinates pass through AGraphics, so they are scaled by 3/4 before reaching
            // the device.
            gcFrame.setColor(0x000000);
            gcFrame.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            // Lines are centered as a block: top = (height - n * (fontHeight + 1)) / 2, and each
            // line sits fontHeight + 1 below the previous one. With height 208, two lines and a
            // 13-pixel font, top = (208 - 28) / 2 = 90, giving lines at 90 and 104 before
            // AGraphics scaling.
            for (int i = regMessage[fee_state - 1].length - 1; i >= 0; i--)
            {
                gcFrame.setColor(0xFFFFFF);
                gcFrame.drawString(regMessage[fee_state - 1][i], canvas.getWidth() / 2, (canvas.getHeight() - regMessage[fee_state - 1].length * (font.getHeight() + 1)) / 2 + i * (font.getHeight() + 1), Graphics.HCENTER | Graphics.TOP);
            }
            return;
        }
    }

    /**
     * Task 1 handler. It runs one step of the credit machine per frame and switches to loading
     * (task 2) once a credit is spent. A new right soft key press (0x40000) ends the program.
     */
    private boolean main_gs_reg()
    {
        if (check_reg())
        {
            nextTask1 = 2;
        }

        if ((keyPush & 0x40000) != 0)
        {
            isFinished = true;
        }

        return true;
    }

    /**
     * Returns true only once doCheckRegistration has reached MAX, since spi_state2 is only ever
     * set to 1 after its initial 0.
     */
    private boolean check_reg()
    {
        doCheckRegistration();
        if (spi_state2 == 1)
        {
            return true;
        }
        return false;
    }


    /**
     * Advances the credit state machine one step per call. CHECK_FIRST reads the stored credit and
     * goes to MAX when some remain or to CONNECTING when none do. CONNECTING asks the server, and
     * OK loads the credit grant and goes to MAX. Reaching MAX in any call spends one credit, saves
     * it and returns true; the error states return false and wait for the player.
     */
    protected final boolean doCheckRegistration()
    {
        switch (fee_state)
        {
            case REG_STATE_CHECK_FIRST:
                bufReg = readSram(REG_SRAM_NAME);

                // When there is no record store yet, a zeroed 12-byte buffer makes the credit read
                // back as 0, so a first run always goes to the server.
                if (bufReg == null)
                {
                    isUseFirstTime = true;
                    bufReg = new byte[1 * REG_SRAM_TIME_SIZE + 1 * REG_SRAM_CREDIT_SIZE];
                }
                else
                {
                    isUseFirstTime = false;
                }

                regCredit = getInteger(bufReg, REG_SRAM_CREDIT);

                // Example: a stored credit of 3 goes straight to MAX and is spent down to 2 below.
                // A credit of 0 or a negative value forces a server check.
                fee_state = (regCredit <= 0) ? REG_STATE_CONNECTING : REG_STATE_MAX;
                break;

            case REG_STATE_CONNECTING:
                fee_state = checkRegistration();
                break;

            case REG_STATE_OK:
            // If the AGES-CREDIT property is missing or not a number, parseInt throws. The state
            // then stays OK and the grant is retried on the next call.
            try
            {
                addCredit();
                fee_state = REG_STATE_MAX;
            }
            catch (Exception e)
            {
                System.out.println(e.toString());
            }
            break;
        }

        if (fee_state == REG_STATE_MAX)
        {
            // Every call that finds MAX spends and saves a credit, so callers stop after the first
            // true. main_gs_reg does this by switching the mode, which update applies before the
            // next dispatch.
            regCredit--;

            saveCredit();

            spi_state2 = 1;
            return true;
        }

        return false;
    }

    //-----------------------------------------------------------------
    // Posts the service id and the user id to the authorization server
    // and maps the returned code to a registration state.
    //-----------------------------------------------------------------
    private
    final int checkRegistration() {
        // strg and strg1 only keep the user id and a prefixed service id; the request body below
        // is built again from the application properties.
        strg = getAppProperty("MIDxlet-userID");
        strg1 = "sid" + getAppProperty("MIDxlet-ServiceID");

        // Content part
        byte[] bufTemp = ("sid=" + getAppProperty("MIDxlet-ServiceID") + "&uid=" + getAppProperty("MIDxlet-userID")).getBytes();
        // URL part
        bufTemp = postHttpData(getAppProperty("MIDxlet-SDKurl")+".Authorize", bufTemp, 2);

        int type;
        if (canvas.isShown())
        {
            sleep(100);
        }
        try
        {
            // The reply is at most two bytes (postHttpData is asked for 2), parsed as a decimal
            // number. 0 grants credit, 1 and 2 are refusals, and any other number, such as 10, is
            // a server error. A null reply makes new String throw, and text that is not a number
            // makes parseInt throw; both end in the catch below.
            switch (Integer.parseInt(new String(bufTemp)))
            {
                case 0:
                    type = REG_STATE_OK;
                    break;

                case 1:
                    // Refusal states show only an Exit label on the right soft key, which
                    // main_gs_reg reads to end the program.
                    setSoftKey(null, "Exit");
                    type = REG_STATE_NOT_AUTHORIZE;
                    break;

                case 2:
                    setSoftKey(null, "Exit");
                    type = REG_STATE_INVALID_SIM;
                    break;

                default:
                    setSoftKey(null, "Exit");
                    type = REG_STATE_SYSTEM_ERROR;
                    break;
            }
        }
        // No reply or a malformed reply
        catch (Exception e)
        {
            type = REG_STATE_BAD_NETWORK_QUARITY;
        }

        return type;
    }

    private
    final void addCredit()
    {
        // Replaces the count with the grant instead of adding to it. A non-numeric property throws
        // NumberFormatException back to doCheckRegistration.
        regCredit = Integer.parseInt(getAppProperty("AGES-CREDIT"));
    }

    private static
    final void saveCredit()
    {
        // Writes the count big-endian into bytes 0 to 3 of the record buffer, then stores the
        // buffer: as a new record on the first save, otherwise over record 1. Clearing
        // isUseFirstTime makes later saves overwrite instead of adding a second record.
        setInteger(bufReg, REG_SRAM_CREDIT, regCredit);
        writeSram(REG_SRAM_NAME, bufReg, isUseFirstTime);
        isUseFirstTime = false;
    }

    //-----------------------------------------------------------------
    // Posts data and reads at most size bytes of the reply
    //-----------------------------------------------------------------
    protected static final byte[] postHttpData(final String url, byte[] bufWrite, int size)
    {
        // index counts the bytes received so far, and buf is the fixed-size reply buffer.
        int index = 0;
        byte[] buf = new byte[size];
        try {
            // open connection
            HttpConnection c = (HttpConnection)Connector.open(url);
            // This is a form-encoded POST. The body is written and the output closed before the
            // input is opened, so the request is complete before the reply is read.
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // post output
            OutputStream os = c.openOutputStream();
            os.write(bufWrite);
            os.flush();
            os.close();
            // read input
            InputStream is = c.openInputStream();
            // Reads until the buffer is full or read reports no more data; a longer reply is cut
            // at size bytes.
            do {
                int nRead = is.read(buf, index, size - index);
                if (nRead <= 0) {
                    break;
                }
                index += nRead;
            } while (index < size);
            is.close();
            // close connection
            c.close();
            // shrink to the read size
            if (index != size) {
                // bufWrite is reused as a temporary here. Example: size 2 and a one-byte reply of
                // 1 leave index at 1, so a 1-byte copy is returned.
                bufWrite = buf;
                buf = new byte[index];
                System.arraycopy(bufWrite, 0, buf, 0, index);
            }
            return buf;
        }
        catch (Exception e) {
            // Any failure, including an unreachable server, yields null, which checkRegistration
            // turns into the bad-network state.
            System.out.println(e.toString());
            return null;
        }
    }

    /**
     * The generator is seeded from the clock, so rnd gives a different sequence each run.
     */
    private static final Random random = new Random(System.currentTimeMillis());

    /**
     * Key bits for the current frame. keyData is everything held or pressed since the last frame,
     * keyPush only the bits newly set this frame, and keyRepeat is keyPush plus auto-repeat of
     * held keys. key and keyPushed are written by the key callbacks; keyPushed also remembers a
     * press released before the loop sampled it.
     */
    public static int           keyData;
    /**
     * isFinished ends the main loop. It is volatile because destroyApp, called by the platform,
     * can set it while the game thread runs.
     */
    public static volatile
            boolean         isFinished;
    public static int           keyPush;
    public static int           keyRepeat;
    /**
     * keyCounter times auto-repeat and keyLast holds the previous frame's keyData; both are used
     * only by run.
     */
    private static int          keyCounter;
    private static int          keyLast;

    public static int           key;
    public static int           keyPushed;
    public static int        softKey;


    /**
     * A full-screen canvas that forwards key events to the MIDlet. On each paint it reuses or
     * rebuilds the shared AGraphics wrapper and calls drawSync for the current task.
     */
    static final class AdvancedCanvas extends FullCanvas
    {
        public
        AdvancedCanvas(final FantasyZone owner)
        {
            this.owner = owner;
            // The full screen size is used first to allocate imgBG. canvasX and canvasY are then
            // replaced with the offset that centers a 176x208 area: a 176x208 screen gives 0 and
            // 0, and a 240x320 screen gives 32 and 56.
            canvasX = getWidth();
            canvasY = getHeight();
            imgBG = Image.createImage(canvasX, canvasY);
            canvasX = (getWidth() - 176) >> 1;
            canvasY = (getHeight() - 208) >> 1;
        }

        protected
        final synchronized
        void paint(final Graphics gc)
        {
            try
            {
                // The flag is read before being set to true below, so the first paint passes false
                // and every later paint passes true to drawSync, which ORs it into
                // FantasyZone.repaint.
                boolean repaint = this.repaint;
                this.repaint = false;
                // gcFrame is built once and dropped by hideNotify, so after the canvas is hidden
                // the next paint wraps the Graphics it is given.
                if (gcFrame == null)
                {
                    gcFrame = owner.new AGraphics();
                    gcFrame.gc = gc;
                }
                // Removes any translation left from the previous frame, then applies the centering
                // offset through AGraphics, which scales it by 3/4. It then clips to the 240x240
                // logical frame, which is 180x180 on the device.
                gcFrame.gc.translate(-gcFrame.gc.getTranslateX(), -gcFrame.gc.getTranslateY());
                gcFrame.translate(canvasX, canvasY);
                gcFrame.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                this.repaint = true;
                owner.drawSync(repaint);
            }
            catch (Throwable e)
            {
                // Errors while drawing are printed and swallowed, so the game thread keeps
                // running.
                e.printStackTrace();
            }
        }

        public
        final void showNotify()
        {
        }

        protected
        void hideNotify()
        {
            // Dropping gcFrame forces a fresh wrapper on the next paint. Clearing the key bits
            // stops a key held while the canvas was hidden from staying pressed.
            gcFrame = null;
            key = 0;
            keyPushed = 0;
        }

        public
        final void keyPressed(final int keyCode)
        {
            ((FantasyZone)midlet).keyPressed(keyCode);
        }

        public
        final void keyReleased(final int keyCode)
        {
            ((FantasyZone)midlet).keyReleased(keyCode);
        }

        // Only clamps the area; nothing is copied.
        public
        final void copyArea(int sx, int sy, int fw, int fh, int tx, int ty)
        {
            // Example: tx = -10 with fw = 50 moves the source start right by 10, shrinks the width
            // to 40 and puts the target at 0.
            if (tx < 0) {
                fw += tx;
                sx -= tx;
                tx = 0;
            }
            if (ty < 0) {
                fh += ty;
                sy -= ty;
                ty = 0;
            }
            // The width and height are then cut at the 240x240 frame edge.
            if (tx + fw > FRAME_WIDTH) {
                fw = FRAME_WIDTH - tx;
            }
            if (ty + fh > FRAME_HEIGHT) {
                fh = FRAME_HEIGHT - ty;
            }
            if (fw > 0 && fh > 0) {
                return;
            }
        }


        /**
         * This instance flag is used only by paint and is separate from the static
         * FantasyZone.repaint.
         */
        private boolean          repaint;
        private final FantasyZone owner;
        private Image           imgBG;

    }


    // Scales drawing coordinates by 3/4
    class AGraphics
    {
        /**
         * The wrapped device Graphics. Callers also use it directly when they want unscaled device
         * coordinates, as the status windows and loading bars do.
         */
        Graphics gc;

        /**
         * Each coordinate becomes x*3>>2, three quarters rounded toward minus infinity: 240 maps
         * to 180, 10 to 7 and -10 to -8.
         */
        public void drawLine(int x1, int y1, int x2, int y2)
        {
            gc.drawLine(x1*3>>2, y1*3>>2, x2*3>>2, y2*3>>2);
        }

        /**
         * Colors pass through unchanged; only positions and sizes are scaled.
         */
        public void setColor(int red, int green, int blue)
        {
            gc.setColor(red, green, blue);
        }

        public void drawString(String string, int x, int y, int anchor)
        {
            gc.drawString(string, x*3>>2, y*3>>2, anchor);
        }

        public void drawRect(int x, int y, int width, int height)
        {
            gc.drawRect(x*3>>2, y*3>>2, width*3>>2, height*3>>2);
        }

        public void setColor(int RGB)
        {
            gc.setColor(RGB);
        }

        public void fillRect(int x, int y, int width, int height)
        {
            gc.fillRect(x*3>>2, y*3>>2, width*3>>2, height*3>>2);
        }

        /**
         * These anchors carry the MIDP Graphics values, so callers can pass either set.
         */
        public static final int HCENTER = GRAPHICS_HCENTER;
        public static final int VCENTER = GRAPHICS_VCENTER;
        public static final int LEFT = GRAPHICS_LEFT;
        public static final int RIGHT = GRAPHICS_RIGHT;
        public static final int TOP = GRAPHICS_TOP;
        public static final int BOTTOM = GRAPHICS_BOTTOM;
        public static final int BASELINE = Graphics.BASELINE;
        public static final int SOLID = Graphics.SOLID;
        public static final int DOTTED = Graphics.DOTTED;

        public void setClip(int x, int y, int width, int height)
        {
            gc.setClip(x*3>>2, y*3>>2, width*3>>2, height*3>>2);
        }

        public void translate(int x, int y)
        {
            // An offset of 40 is drawn as 52 (39 device pixels) and -40 as -52. The paired
            // translate(0, 40) and translate(0, -40) used around the play field therefore still
            // cancel exactly.
            if (y == 40)
            {
                y = 52;
            }
            if (y == -40)
            {
                y = -52;
            }
            gc.translate(x*3>>2, y*3>>2);
        }

        public int getClipX()
        {
            return(gc.getClipX()*3>>2);
        }

        public int getClipY()
        {
            return(gc.getClipY()*3>>2);
        }

        public int getClipHeight()
        {
            return gc.getClipHeight()*3>>2;
        }

        public int getClipWidth()
        {
            return gc.getClipWidth()*3>>2;
        }

        public void drawImage(Image image, int x, int y, int anchor)
        {
            gc.drawImage(image, x*3>>2, y*3>>2, anchor);
        }
    }

    /**
     * The first call shows the canvas and starts the game thread. Later calls come after the
     * platform paused the MIDlet. The pause flag is raised, and the left soft key bits are cleared
     * so a stale press does not act at once. Title and menu then resume their music, while play
     * sets the Resume/Title labels.
     */
    public final void startApp() {
        if (thread == null) {
            Display.getDisplay(this).setCurrent(canvas);
            thread = new Thread(this);
            thread.start();
        } else {
            pause = true;
            key &= ~0x20000;
            keyPushed &= ~0x20000;
            switch (thisTask1) {
                case 3:
                case 4:
                {
                    resumeBgm();
                    break;
                }

                case 6:
                {
                    setSoftKey("Resume", "Title");
                    break;
                }
            }
        }
    }

    public final void pauseApp() {}

    /**
     * Setting isFinished makes run leave its loop after the current frame.
     */
    public final void destroyApp(boolean unconditional) {
        isFinished = true;
        stopBgm();
    }

    /**
     * Main loop, one frame per pass with an 80 ms target period. The deadline is taken before the
     * work and only the time left over is slept, so after a slow frame the next one starts at
     * once.
     */
    public final void run() {
        try {
            long t = System.currentTimeMillis();
            for (;;) {
                t = System.currentTimeMillis() + 80;
                commonCounter++;
                // keyPushed is ORed in and then cleared, so a key pressed and released between two
                // frames still shows for one frame. Repeat timing: on the first frame a key set
                // appears, keyRepeat equals keyPush, and on the next frame nothing repeats. From
                // the third frame on, while the set is held, keyRepeat carries the whole held set
                // every frame.
                keyData = key | keyPushed;
                keyPushed = 0;
                keyPush = keyData & ~keyLast;
                keyRepeat = keyPush;
                if (keyData != keyLast) {
                    keyCounter = 2;
                } else if (--keyCounter == 0) {
                    keyRepeat = keyData;
                    keyCounter = 1;
                }
                keyLast = keyData;
                doSync();
                canvas.repaint();
                long dt = t - System.currentTimeMillis();
                if (dt > 0) {
                    sleep(dt);
                }
                if (!isFinished) {
                    continue;
                }
                break;
            }
            // After the loop ends, the platform is told the MIDlet is finished, and the music is
            // stopped through destroyApp.
            notifyDestroyed();
            destroyApp(true);
        } catch (Throwable e) {
            // Any throwable escaping the loop is shown in a text box holding its message, sized to
            // exactly that length. The thread then ends.
            TextBox tb = new
            TextBox(
                    "error",
                    e.toString(),
                    e.toString().length(),
                    0
            );
            Display.getDisplay(midlet).setCurrent(tb);
            e.printStackTrace();
        }
    }

    /**
     * A 10 ms pause used between retries of failed I/O.
     */
    private static
    final void sleep() {
        sleep(10);
    }

    private static
    final void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (Exception e) {
            System.out.println("sleep(long) - " + e.toString());
        }
    }

    public static
    final int rnd(final int n) {
        // The sign bit is masked off before the modulo, so the result lies in 0 to n - 1. For
        // example, nextInt -7 becomes 2147483641, which with n = 10 gives 1. n = 0 throws
        // ArithmeticException.
        return (random.nextInt() & 0x7FFFFFFF) % n;
    }

    public static
    final void setSoftKey(final String LabelLeft, final String LabelRight) {
        // A null label becomes a single space. doTask1Play compares labelLeft with that same
        // literal to tell that the left soft key is hidden.
        labelLeft = LabelLeft == null ? " " : LabelLeft;
        labelRight = LabelRight == null ? " " : LabelRight;
    }

    /**
     * Opens resource /f followed by the number as the shared stream and sets loadFlag, which later
     * reads clear on failure. A missing resource only prints a message: the stream stays null, the
     * first read fails, and fileClose then reports false so the caller repeats the load. A failure
     * while closing the previous stream is retried after a short sleep.
     */
    public static
    final void fileOpen(final int fileNumber) {
        loadFlag = true;
        for (;;) {
            try {
                if (is != null) {
                    is.close();
                }
                is = clazz.getResourceAsStream("/f" + fileNumber);
                if (is == null) {
                    System.out.println("file " + fileNumber + "  not exit");
                }
                break;
            } catch (Exception e) {
                System.out.println("fileOpen(int) - " + e.toString());
                sleep();
            }
        }

        return;
    }

    /**
     * Follows the same contract as fileOpen(int), but for bytes already in memory.
     */
    public static
    final void fileOpen(final byte[] b) {
        loadFlag = true;
        try {
            if (is != null) {
                is.close();
            }
            is = new ByteArrayInputStream(b);
        } catch (Exception e) {
            System.out.println("fileOpen(byte[]) - " + e.toString());
            sleep();
            loadFlag = false;
        }

        return;
    }

    /**
     * Returns true only when every read since the open succeeded and the stream then closed.
     * Callers loop on false to redo the whole sequence, as loadString and the title loader do.
     */
    public static
    final boolean fileClose()
    {
        if (!loadFlag) {
            return false;
        }

        try {
            is.close();
            is = null;
            return true;
        } catch (Exception e) {
            System.out.println("fileClose() - " + e.toString());
        }

        return false;
    }

    // Reads a resource prefixed with its little-endian size
    public static
    final byte[] loadResource()
    {
        // Once an earlier read has failed, nothing more is read until the next open.
        if (!loadFlag) {
            return null;
        }

        try {
            // The size is four bytes, least significant first: bytes 10 01 00 00 give 0x110 = 272.
            // At end of stream each read returns -1, so the sum goes negative and the array
            // allocation throws, which marks the load failed.
            int size = is.read();
            size += is.read() << 8;
            size += is.read() << 16;
            size += is.read() << 24;
            byte[] buf = new byte[size];
            // readFully either fills the whole payload or throws, so a truncated entry also fails
            // the load.
            new DataInputStream(is).readFully(buf);
            return buf;
        } catch (Exception e) {
            System.out.println("loadResource() - " + e.toString());
            sleep();
            loadFlag = false;
            return null;
        }
    }

    public static
    final byte[] loadSin() {
        if (!loadFlag) {
            return null;
        }

        try {
            // Reads exactly four raw bytes with no size prefix.
            int size = 4;
            byte[] buf = new byte[size];
            new DataInputStream(is).readFully(buf);
            return buf;
        } catch (Exception e) {
            System.out.println("loadSin() - " + e.toString());
            sleep();
            loadFlag = false;
            return null;
        }
    }

    /**
     * Skips numSkip entries using the same size encoding as loadResource. On any failure it clears
     * loadFlag and returns false.
     */
    public static
    final boolean skipResource(int numSkip) {
        while (numSkip > 0) {
            try {
                int size = is.read();
                size += is.read() << 8;
                size += is.read() << 16;
                size += is.read() << 24;
                new DataInputStream(is).skipBytes(size);

                --numSkip;
            } catch (Exception e) {
                System.out.println("skipResource() - " + e.toString());
                sleep();
                loadFlag = false;
                return false;
            }
        }

        return true;
    }

    public static
    final Image loadImage() {
        try {
            // If loadResource returned null, reading buffer.length throws, which is handled like
            // any other load failure. Running out of memory instead sets outMemError, which
            // drawNowLoading uses to hide its text, and leaves loadFlag as it was.
            final byte[] buffer = loadResource();
            return Image.createImage(buffer, 0, buffer.length);
        } catch (OutOfMemoryError ee) {
            outMemError = true;
            return null;
        } catch (Exception e) {
            System.out.println("loadImage() - " + e.toString());
            sleep();
            loadFlag = false;
            return null;
        }
    }

    /**
     * Returns record 1 of the named store, or null when the store does not exist. Any other error
     * is retried every 10 ms until the read succeeds.
     */
    public static
    final byte[] readSram(final String filename) {
        for (;;) {
            try {
                final RecordStore rs = RecordStore.openRecordStore(filename, false);
                final byte[] buffer = rs.getRecord(1);
                rs.closeRecordStore();
                return buffer;
            } catch (RecordStoreNotFoundException e) {
                return null;
            } catch (Exception e) {
                System.out.println("readSram() - " + e.toString());
                sleep();
            }
        }
    }

    /**
     * With create true a record is added, which becomes record 1 in a new store; otherwise record
     * 1 is overwritten. Errors are retried every 10 ms, so this call does not return while storage
     * keeps failing.
     */
    public static
    final void writeSram(final String filename, final byte[] buf, final boolean create) {
        for (;;) {
            try {
                final RecordStore rs = RecordStore.openRecordStore(filename, true);
                if (create) {
                    rs.addRecord(buf, 0, buf.length);
                } else {
                    rs.setRecord(1, buf, 0, buf.length);
                }
                rs.closeRecordStore();
                break;
            } catch (Exception e){
                System.out.println("writeSram() - " + e.toString());
                sleep();
            }
        }
    }

    public static
    final int getInteger(final byte[] buffer, final int offset)
    {
        // Reads big-endian: bytes 00 00 03 E8 give 1000. The config record in loadConfig uses the
        // opposite byte order.
        return ((buffer[offset] & 0xFF) << 24) + ((buffer[offset + 1] & 0xFF) << 16) + ((buffer[offset + 2] & 0xFF) << 8) + ((buffer[offset +  3] & 0xFF) << 0);
    }

    public static
    final void setInteger(final byte[] buffer, final int offset, final int value)
    {
        // This is the inverse of getInteger; 1000 is stored as 00 00 03 E8.
        buffer[offset] = (byte)(value >> 24);
        buffer[offset + 1] = (byte)(value >> 16);
        buffer[offset + 2] = (byte)(value >> 8);
        buffer[offset + 3] = (byte)(value);
    }

    private static
    final void loadString() {
        // Keeps reopening string resource 0 until it is read and closed without error, because
        // getString indexes stringData directly.
        for (;;) {
            fileOpen(0);
            stringData = loadResource();
            if (fileClose()) {
                break;
            }
        }
    }

    /**
     * This is the logical frame size that game coordinates are written in; AGraphics draws it as
     * 180x180.
     */
    protected final static int      FRAME_WIDTH     = 240;
    protected final static int      FRAME_HEIGHT    = 240;

    /**
     * The canvas, the MIDlet itself (used for key forwarding and the error display) and the game
     * thread are shared statically. A null thread marks the first startApp.
     */
    public  static AdvancedCanvas      canvas;

    public  static MIDlet          midlet;

    public  static Thread          thread;

    /**
     * Set in paint and cleared in hideNotify. The draw methods all go through it, and drawSync is
     * called from paint.
     */
    public static AGraphics        gcFrame;

    /**
     * The offset that centers the 176x208 area, computed by the canvas constructor.
     */
    private static int          canvasX;
    private static int          canvasY;

    protected static Font           font;

    public static int           commonCounter;

    /**
     * The stream shared by the resource loaders. One resource file is open at a time, because
     * opening another closes the previous one.
     */
    protected static InputStream    is;
    protected static boolean        loadFlag;

    /**
     * True while play is paused; startApp sets it on resume, and doTask1Play clears it when play
     * continues.
     */
    protected static boolean        pause;

    private static Class            clazz;

    /**
     * The string table: lines ended by carriage-return bytes, read by getString.
     */
    private static byte[]       stringData;

    public boolean            bMenuCalled             = false;


    /**
     * outMemError is set by loadImage when an image cannot be allocated. labelLeft and labelRight
     * are the soft key texts drawn by drawSync; setSoftKey stores a single space for a hidden
     * label.
     */
    protected static boolean        outMemError;
    public static String        labelLeft;
    protected static String     labelRight;

//   <Constant Values>
    public static final int GRAPHICS_HCENTER = 1;
    /**
     * These match the MIDP Graphics anchor constants.
     */
    public static final int GRAPHICS_VCENTER = 2;
    public static final int GRAPHICS_LEFT = 4;
    public static final int GRAPHICS_RIGHT = 8;
    public static final int GRAPHICS_TOP = 16;
    public static final int GRAPHICS_BOTTOM = 32;

    /**
     * KEY_A equals 0x10C20, the fire mask that keyPressed sets for codes including 5, * and #. The
     * GU_TRANS values follow the numbering of the MIDP Sprite transforms.
     */
    public static final int KEY_A = 68640;
    public static final int GU_TRANS_NONE = 0;
    public static final int GU_TRANS_MIRROR_ROT180 = 1;
    public static final int GU_TRANS_MIRROR = 2;
    public static final int GU_TRANS_ROT180 = 3;
    public static final int GU_TRANS_MIRROR_ROT270 = 4;
    public static final int GU_TRANS_ROT90 = 5;
    public static final int GU_TRANS_ROT270 = 6;
    public static final int GU_TRANS_MIRROR_ROT90 = 7;

//   <State Machine>
    private static long timer;
    /**
     * counter drives the progress bar in drawLoad, stepping up to a cap of 256.
     */
    private static int counter;
    /**
     * Task state. thisTask1 selects the mode (1 credit, 2 loading, 3 title, 4 mode menu, 6 play, 7
     * ending, 8 score update), thisTask2 the step within it, and thisTask3 the frame count within
     * the step. Handlers write the next values, and update copies them in at the start of the next
     * tick. The prev values keep the tick before, which reinitStage reads.
     */
    public static int prevTask1;
    public static int prevTask2;
    public static int prevTask3;
    public static int thisTask1;
    public static int thisTask2;
    public static int thisTask3;
    public static int nextTask1;
    public static int nextTask2;
    public static int nextTask3;

//   <Flags>
    public static boolean repaint;
    /**
     * Status windows are redrawn only when one of these is set: repaint redraws both, repaintScore
     * or repaintMoney the score window, and repaintItem the item window. The play drawing clears
     * each after use.
     */
    public static boolean repaintScore;
    public static boolean repaintMoney;
    public static boolean repaintItem;

//   <Generals>
    public static Image[] imgSystem;
    public static Image[] imgTitle;

    /**
     * Music slots 0 to 7 hold the stage tunes, and 8 to 12 hold the boss, game-over, round-up,
     * shop and victory tunes in load order. Effects 0 to 2 are in m_Se. m_iCurrentNo is the tune
     * last requested, or -1 for none.
     */
    public static Player[] m_Bgm = new Player[13];
    public static Player[] m_Se  = new Player[3];
    public static int m_iCurrentNo = -1;

    /**
     * Sound on or off, stored in byte 40 of the config record as 0 for on.
     */
    public static boolean soundFlag = true;

    // Fixed point conversion with 12 fraction bits
    public static int mcrITOF(int x)
    {
        // Example: 3 becomes 12288 (3 * 4096).
        return (x << 12);
    }

    public static int mcrFTOI(int x)
    {
        // The arithmetic shift rounds toward minus infinity: 6144 (1.5) gives 1 and -2048 (-0.5)
        // gives -1.
        return ((x) >> 12);
    }

    public static boolean mcrIsBetween(int a, int x, int b)
    {
        // Inclusive at both ends.
        return ((a) <= (x)) && ((x) <= (b));
    }

    public static int mcrSQR(int x)
    {
        return (x * x);
    }

// <Objects>
    public static Map           map = new Map();
    public static Shop        shop = new Shop();
    public static ItemSelect itemSelect = ItemSelect.getItemSelect();

// <Variables>
    public static int gmStage;
    /**
     * The five high scores, best first, with the stage reached for each; loaded and saved by
     * loadConfig and saveConfig.
     */
    public static int[] gmHiscore = new int[5];
    public static int[] gmHiscoreStage = new int[5];

// <Instances>
    public static ChrOpaOpa  chrOpaOpa = new ChrOpaOpa();

        /**
         * Runs at class initialization, so Chr holds the same player instance as chrOpaOpa from
         * the start.
         */
        static
        {
            Chr.chrOpaOpa = chrOpaOpa;
        }

// <Menu>
    public static int menuMaxNumber;
    /**
     * The current menu size and selection, and whether up/down or left/right move it; set by
     * setMenu and read by doMenu.
     */
    public static int menuNumber;
    public static boolean isMenuVertical;

// <Resources>
    public static byte[] star;

    public static
    void loadConfig()
    {
        // The config record is named by string 172. Bytes 0 to 19 hold the five high scores and 20
        // to 39 their stages, each 4 bytes least significant first, and byte 40 is 0 when sound is
        // on. A missing record is created zeroed, so a first run has all scores at 0 and sound on.
        byte[] buf = FantasyZone.readSram(FantasyZone.getString(172));
        if(buf == null)
        {
            buf = new byte[4 * 5 + 4 * 5 + 1];
            FantasyZone.writeSram(FantasyZone.getString(172), buf, true);
        }

        for(int i = 4; i >= 0; i--)
        {
            // Example: bytes E8 03 00 00 at offset 0 read as 1000.
            FantasyZone.gmHiscore[i] = ((buf[0 + (i << 2) + 0] & 0xff) << 0) + ((buf[0 + (i << 2) + 1] & 0xff) << 8) + ((buf[0 + (i << 2) + 2] & 0xff) << 16) + ((buf[0 + (i << 2) + 3] & 0xff) << 24);
            FantasyZone.gmHiscoreStage[i] = ((buf[4 * 5 + (i << 2) + 0] & 0xff) << 0) + ((buf[4 * 5 + (i << 2) + 1] & 0xff) << 8) + ((buf[4 * 5 + (i << 2) + 2] & 0xff) << 16) + ((buf[4 * 5 + (i << 2) + 3] & 0xff) << 24);
        }

        FantasyZone.soundFlag = buf[4 * 10] == 0;
    }

    public static
    void saveConfig()
    {
        // Byte j of each value is value >> 8j, so byte 0 is the least significant, matching the
        // read order in loadConfig.
        byte[] buf = new byte[4 * 5 + 4 * 5 + 1];
        for(int i = 4; i >= 0; i--)
        {
            for(int j = 3; j >= 0; j--)
            {
                buf[0 + (i << 2) + j] = (byte)(FantasyZone.gmHiscore[i] >> (j << 3));
                buf[4 * 5 + (i << 2) + j] = (byte)(FantasyZone.gmHiscoreStage[i] >> (j << 3));
            }
        }
        buf[4 * 10] = (byte)(FantasyZone.soundFlag ? 0 : 1);
        // Overwrites record 1, which loadConfig creates when the store is missing.
        FantasyZone.writeSram(FantasyZone.getString(172), buf, false);
    }

    public static
    void drawScoreWindow()
    {
        // The score window across the top holds labels from strings 127 to 129. Its numbers (best
        // score, current score and money) end at logical x 128.
        drawStatusFrame(0, 0, 136, 40);

        drawEnglish(1, FantasyZone.getString(127), 8, 8);
        drawEnglish(2, FantasyZone.getString(128), 8, 20);
        drawEnglish(3, FantasyZone.getString(129), 8, 32);

        drawNumber(1, FantasyZone.gmHiscore[0], 128, 8);
        drawNumber(2, FantasyZone.chrOpaOpa.score, 128, 20);
        drawNumber(3, FantasyZone.chrOpaOpa.money, 128, 32);
    }

    public static
    void drawItemWindow()
    {
        // The item window, right of the score window, shows a heading, the equipped weapon name
        // from strings 118 onward and the second equipment name from strings 122 onward.
        drawStatusFrame(136, 0, 104, 40);

        drawEnglish(1, FantasyZone.getString(130), 144, 8);

        drawEnglish(4, FantasyZone.getString(118 + FantasyZone.chrOpaOpa.equip[1]), 144, 20);

        // Equipment values 0 and 1 show the name alone; higher values append the remaining count
        // from itemNum[6 + equip[2]].
        if(FantasyZone.chrOpaOpa.equip[2] == 0 || FantasyZone.chrOpaOpa.equip[2] == 1)
        {
            drawEnglish(4, FantasyZone.getString(122 + FantasyZone.chrOpaOpa.equip[2]), 144, 32);
        }
        else
        {
            drawEnglish(4, (new StringBuffer()).append(FantasyZone.getString(122 + FantasyZone.chrOpaOpa.equip[2])).append(FantasyZone.chrOpaOpa.itemNum[6 + FantasyZone.chrOpaOpa.equip[2]]).toString(), 144, 32);
        }

        // Draws a gauge for the equipped weapon in unscaled device pixels: a white border, a black
        // inside and a cyan bar 25 * count / 380 wide. A count of 190 fills 12 of the 25 pixels.
        if(FantasyZone.chrOpaOpa.equip[1] != 0)
        {
            FantasyZone.gcFrame.setColor(0xffffff);
            FantasyZone.gcFrame.gc.fillRect(145, 16, 27, 6);
            FantasyZone.gcFrame.gc.setColor(0);
            FantasyZone.gcFrame.gc.fillRect(146, 17, 25, 4);
            FantasyZone.gcFrame.gc.setColor(0xffff);
            FantasyZone.gcFrame.gc.fillRect(146, 17, 25 * FantasyZone.chrOpaOpa.itemNum[3 + FantasyZone.chrOpaOpa.equip[1]] / 380, 4);
        }
    }

    public static
    void drawStatusFrame(int x, int y, final int width, final int height)
    {
        // Only x is scaled by 3/4; y, width and height are used as device pixels. The frame is two
        // outlines, a flat fill, and corner images from imgSystem 0 and 1 at top-left and
        // bottom-right.
        x = (x * 3)>>2;

        FantasyZone.gcFrame.gc.setColor(0xB5C6C6);
        FantasyZone.gcFrame.gc.drawRect(x + 0, y + 0, (width - 0) - 1, (height - 0) - 1);
        FantasyZone.gcFrame.gc.setColor(0x849494);
        FantasyZone.gcFrame.gc.drawRect(x + 1, y + 1, (width - 2) - 1, (height - 2) - 1);
        FantasyZone.gcFrame.gc.setColor(0xA5B5B5);
        FantasyZone.gcFrame.gc.fillRect(x + 2, y + 2, (width - 4) - 0, (height - 4) - 0);
        FantasyZone.gcFrame.gc.drawImage(FantasyZone.imgSystem[0], x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        FantasyZone.gcFrame.gc.drawImage(FantasyZone.imgSystem[1], x + (width - 1), y + (height - 1), Graphics.BOTTOM | Graphics.RIGHT);
    }

    public static
    void drawEnglish(int color, final String s, int x, int y)
    {
        // Both coordinates are scaled here because drawEnglish1 draws straight to the device
        // Graphics.
        x = (x * 3)>>2;
        y = (y * 3)>>2;

        drawEnglish1(color, s, x, y);
    }

    // Draws text with the bitmap font; lower-case letters switch the color
    public static
    void drawEnglish1(int color, final String s, int x, int y)
    {
        int p;
        int value;
        char ch;

        GraphicsUtil.lockDrawRegionFast(FantasyZone.gcFrame.gc);

        // Glyphs are 8x8 cells, 13 per row, in the font image for the current color (imgSystem 2
        // to 6 for colors 0 to 4), placed 7 pixels apart. Codes are 0 to 24 for '!' to '9', 25 for
        // '?', and 26 to 51 for 'A' to 'Z'. 'C' gives 28, the cell at column 2, row 2, source (16,
        // 16).
        for(p = 0; p < s.length() ; p++, x += 7)
        {
            ch = s.charAt(p);

            if('A' <= ch && ch <= 'Z')
            {
                value = ch - 'A' + 26;
            }
            else if('!' <= ch && ch <= '9')
            {
                value = ch - '!';
            }
            else
            {
                // A space advances without drawing. The color letters y, b, g, r and n switch the
                // font image for the rest of the string. Like any other unlisted character, they
                // take no width, because x -= 7 undoes the loop's advance.
                if(ch == ' ')
                {
                    continue;
                }

                switch(ch)
                {
                    // in case of a question symbol
                    case '?':
                        value = 25;
                        break;

                    // in case of a yellow color
                    case 'y':
                        color = 4;
                        x -= 7;
                        continue;

                    // in case of a blue color
                    case 'b':
                        color = 3;
                        x -= 7;
                        continue;

                    // in case of a green color
                    case 'g':
                        color = 2;
                        x -= 7;
                        continue;

                    // in case of a red color
                    case 'r':
                        color = 1;
                        x -= 7;
                        continue;

                    // in case of a white color
                    case 'n':
                        color = 0;
                        x -= 7;
                        continue;

                    // in the other case
                    default:
                        x -= 7;
                        continue;
                }
            }

            GraphicsUtil.drawRegionFast1(FantasyZone.gcFrame.gc, imgSystem[2 + color], 8 * (value % 13), 8 * (value / 13), 8, 8, x, y, Graphics.TOP | Graphics.LEFT);
        }

        GraphicsUtil.unlockDrawRegionFast(FantasyZone.gcFrame.gc);
    }


    public static
    void drawEnglish0(int color, final String s, int x, int y)
    {
        // Scales only x; y is taken as a device coordinate.
        x = (x * 3)>>2;

        drawEnglish1(color, s, x, y);
    }


    public static
    void drawNumber(int color, int value, int x, int y)
    {
        x = (x * 3)>>2;
        y = (y * 3)>>2;

        drawNumber1(color, value, x, y);
    }


    public static
    void drawNumber1(int color, int value, int x, int y)
    {
        // Draws digits right to left from x, each right-anchored and 7 pixels apart. Digit d comes
        // from column d + 2 of row 1, the same cell drawEnglish1 uses for that digit character.
        // The do-while draws a single 0 when value is 0. 1234 draws 4, 3, 2 and 1 at x, x-7, x-14
        // and x-21.
        GraphicsUtil.lockDrawRegionFast(FantasyZone.gcFrame.gc);

        do
        {
            GraphicsUtil.drawRegionFast1(FantasyZone.gcFrame.gc, imgSystem[2 + color], 8 * ((value % 10) + 2), 8, 8, 8, x, y, Graphics.TOP | Graphics.RIGHT);
            x -= 7;
            value /= 10;
        } while(value > 0);

        GraphicsUtil.unlockDrawRegionFast(FantasyZone.gcFrame.gc);

    }

    public static
    void drawArrow(int x, int y, final int anchor, final int transform)
    {
        x = (x * 3)>>2;
        y = (y * 3)>>2;

        // Takes the 7x8 arrow at (48, 0) of imgSystem 5, turned by transform.
        GraphicsUtil.drawRegion0(FantasyZone.gcFrame.gc, imgSystem[5], 48, 0, 7, 8, transform, x, y, anchor);
    }

    public static
    void drawNowLoading()
    {
        // At stages that are multiples of 8, the screen stops redrawing once Map.nextLoadCount
        // reaches 18.
        if(FantasyZone.gmStage % 8 == 0)
        {
            if(Map.nextLoadCount == 18)
            {
                return;
            }
        }

        // The first title load shows the logo screen; later loads show the gradient with a plain
        // bar.
        if(FantasyZone.thisTask1 == 3 && FantasyZone.cntLoading == 0 )
        {
            if(FantasyZone.imgSegalogo == null)
            {
                try
                {
                    FantasyZone.imgSegalogo = Image.createImage("/segalogo.png");
                }
                catch(Exception e)
                {
                    return;
                }
            }

            // The whole screen is filled gray in device pixels. The translate(0, 30) and
            // translate(0, -30) pair moves the content down, and paint resets any leftover
            // translation on the next frame.
            gcFrame.setColor(0x7B7B7B);
            gcFrame.gc.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            gcFrame.translate(0, 30);
            gcFrame.gc.drawImage(imgSegalogo, canvas.getWidth()/2, 3, Graphics.TOP | Graphics.HCENTER);

            String s = "ACME GAMES";
            drawCenter(0xFFFFFF, s, 89 - (30));

            drawCenter(0xFFFFFF, "Now Loading...", 120);
            s = "CREDIT " + regCredit;
            drawCenter(0xFFFFFF, s, 173);
            // The bar border uses white, the color drawCenter left set. Progress is capped at 16
            // steps, so the orange bar grows from 32 to 64 pixels inside the 66-pixel frame.
            gcFrame.gc.fillRect(55, 68, 66, 10);
            gcFrame.setColor(0xFF8040);
            int count = (Map.nextLoadCount > 16 ? 16 : Map.nextLoadCount);
            gcFrame.gc.fillRect(56, 69, 32 + count * 2, 8);
            gcFrame.translate(0, -30);
            canvas.copyArea(0, 0, FRAME_WIDTH, FRAME_HEIGHT, 0, 0);
        }
        else
        {
            clearScreen();
            // The loading text is left out after an out-of-memory failure in loadImage.
            if(!(FantasyZone.outMemError))
            {
                FantasyZone.drawCenter(0xFFFFFF, "Now Loading...", 133);
            }

            gcFrame.gc.fillRect(55, 69, 66, 10);
            gcFrame.setColor(0xFF8040);
            // Here the bar grows from 0 to 64 pixels, 4 per step.
            int count = (Map.nextLoadCount > 16 ? 16 : Map.nextLoadCount);
            gcFrame.gc.fillRect(56, 70, count * 4, 8);
            canvas.copyArea(0, 0, FRAME_WIDTH, FRAME_HEIGHT, 0, 0);
        }

    }



    public static
    void drawStageNumber()
    {
    }

    public static
    void drawRest()
    {
        int i;

        // The bottom status line shows one icon per hit point from the left edge, the ship stock
        // on the right, and base markers between them.
        for(i = FantasyZone.chrOpaOpa.hp - 1; i >= 0; i--)
        {
            GraphicsUtil.drawRegionFast(FantasyZone.gcFrame.gc, FantasyZone.imgSystem[11], 0, 0, 8, 8, 8 * i, 191, Graphics.TOP | Graphics.LEFT);
        }

        // More than four ships show one icon and a count: the X is drawn in color 4, and the n
        // switches to white for the digits. Four or fewer ships draw one icon each, leftward from
        // x 218.
        if(FantasyZone.chrOpaOpa.shipNum > 4)
        {
            GraphicsUtil.drawRegionFast(FantasyZone.gcFrame.gc, FantasyZone.imgSystem[12], 0, 0, 8, 8, 194, 190, Graphics.TOP | Graphics.LEFT);
            drawEnglish(4, (new StringBuffer()).append("Xn").append(FantasyZone.chrOpaOpa.shipNum).toString(), 204, 187);
        }
        else
        {
            for(i = FantasyZone.chrOpaOpa.shipNum - 1; i >= 0; i--)
            {
                GraphicsUtil.drawRegionFast(FantasyZone.gcFrame.gc, FantasyZone.imgSystem[12], 0, 0, 8, 8, 218 - 8 * i, 190, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Stages at 7 modulo 8 show no base markers.
        if(FantasyZone.gmStage % 8 == 7)
        {
            return;
        }

        // Each of the ten markers uses image 7 + id. id is 0 for a base off screen and 2 for one
        // whose screen x lies in -60 to 300, plus 1 if it is destroyed.
        for(i = 9; i >= 0; i--)
        {
            int id = 0;
            if(mcrIsBetween(-(4 * 15), mcrFTOI(ChrBase.chr[i].screenX), 300))
            {
                id = 2;
            }

            if(ChrBase.chr[i].isDead)
            {
                id++;
            }

            GraphicsUtil.drawRegionFast(FantasyZone.gcFrame.gc, FantasyZone.imgSystem[7 + id], 0, 0, 8, 8, 78 + i * 8, 191, Graphics.TOP | Graphics.LEFT);
        }

    }

    public static
    void clearScreen()
    {
        // The clip is set in device pixels. The 256 lines run from (63, 127, 63) at the top, where
        // i = 255 gives color * 255 / 256, down to black at logical y 255. AGraphics scaling puts
        // about four logical lines on three device rows.
        gcFrame.gc.setClip(0, 0, 4 * 60, 4 * 60);
        final int r = 64;
        final int g = 128;
        final int b = 64;
        for(int i = 255; i >= 0; i--)
        {
            gcFrame.setColor(r * i / 256, g * i / 256, b * i / 256);
            gcFrame.drawLine(0, 255 - i, 240, 255 - i);
        }
    }

    public static
    void drawCenter(int color, final String string, final int y)
    {
        // Centers on logical x 120, which is device x 90.
        drawString(color, string, 240 / 2, y, Graphics.HCENTER|Graphics.TOP);
    }

    public static
    void drawString(int color, String string, int x, int y)
    {
        drawString(color, string, x, y, Graphics.LEFT|Graphics.TOP);
    }

    // Draws the string with a dark outline
    public static
    void drawString(int color, String string, int x, int y, int anchor)
    {
        // Four dark gray copies offset by one logical pixel each way form the outline, then the
        // text is drawn on top in color. All positions go through AGraphics scaling.
        gcFrame.setColor(0x404040);
        gcFrame.drawString(string, x - 1, y, anchor);
        gcFrame.drawString(string, x + 1, y, anchor);
        gcFrame.drawString(string, x, y - 1, anchor);
        gcFrame.drawString(string, x, y + 1, anchor);
        gcFrame.setColor(color);
        gcFrame.drawString(string, x, y, anchor);
    }

    public static
    void drawCenter(int color, int num, final int y)
    {
	    drawCenter(color, getString(num), y);
    }

    public static
    void drawString(int color, int num, int x, int y)
    {
	    drawString(color, getString(num), x, y);
    }

    public static
    void drawString(int color, int num, int x, int y, int anchor)
    {
	    drawString(color, getString(num), x, y, anchor);
    }

    // Returns the num-th line of the string table
    public static
    final String getString(int num) {
        // Skips num lines by scanning for carriage-return bytes, then returns the next line
        // without its terminator, decoded with the platform default encoding. Example: for the
        // bytes A B CR C D CR, getString(1) skips to index 3, finds the next CR at index 5 and
        // returns the 2 bytes CD. A line index past the end runs off the array and throws.
        int p = 0;
        for (; num > 0; --num) {
            while (stringData[p++] != '\r') {
            }
        }
        final int t = p;
        while (stringData[p++] != '\r') {
        }
        return new String(stringData, t, p - t - 1);
    }

    public static
    final void drawArrow(int x, int y) {
        // Draws a right-pointing white triangle eight rows tall. Rows y to y+3 and y+7 to y+4 get
        // lengths 1, 3, 5 and 7, so the two longest rows meet in the middle.
        int y2 = y + 7;
        gcFrame.setColor(0xffffff);
        for (int i = 3; i >= 0; --i) {
            gcFrame.drawLine(x, y, (x + 7 - (i << 1)), y);
            gcFrame.drawLine(x, y2, (x + 7 - (i << 1)), y2);
            ++y;
            --y2;
        }
    }

    // <State Machine>
    public void doSync()
    {
        // Copies the next task values in first, then runs the handler for the new mode. A
        // NullPointerException from any handler is printed and dropped, so the loop goes on to the
        // next frame.
        try
        {
           update();

            switch(thisTask1)
            {
                // Credit check
                case 1:
                    main_gs_reg();
                    break;

                // Loading
                case 2:
                    doTask1Init();
                    break;

                // Title
                case 3:
                    doTask1Title();
                    break;

                // Mode menu
                case 4:
                    doTask1Menu();
                    break;

                // Game
                case 6:
                    doTask1Play();
                    break;

                // Ending
                case 7:
                    doTask1Ending();
                    break;

                // High score update
                case 8:
                    doTask1ScoreUpdate();
                    break;

            }
        }
        catch(NullPointerException e)
        {
            System.out.println("nupointer");
        }
    }

    public void drawSync(final boolean repaint)
    {
        // The repaint argument from paint is ORed into the static flag, so a paint can force the
        // status windows to redraw; the switch then renders the mode doSync last ran.
        FantasyZone.repaint |= repaint;

        switch (thisTask1)
        {
            // Credit
            case 1:
                drawCheckRegistration();
                break;

            // Loading
            case 2:
                drawLoad(32);
                break;

            case 3:
                drawTask1Title();
                break;

            case 4:
                drawTask1Menu();
                break;

            case 6:
                drawTask1Play();
                break;

            case 7:
                drawTask1Ending();
                break;

        }

        // set command texts
        gcFrame.gc.setClip(0, 0, 176, 240);
        // The bar background is drawn in device pixels at y 188. The labels go through scaled
        // drawString, so x 4 and 202 and y 256 land at device 3, 151 and 192. The clip is then
        // narrowed to 176x228.
        gcFrame.gc.setColor(0xFFFFFF);
        gcFrame.gc.fillRect(0, 188, 176, 20);
        if (labelLeft != null) {
            drawString(0xffffff, labelLeft, 4 , 256 );
        }
        if (labelRight != null) {
            drawString(0xffffff, labelRight, 202 , 256 );
        }
        gcFrame.gc.setClip(0, 0, 176, 228);
    }

    public static
    void update()
    {
        // Called once per tick before the mode handler. Key 1 (bit 2) toggles sound. Turning it on
        // resumes the current tune unless play is paused. Turning it off stops the tune before the
        // flag is cleared, because pauseBgm does nothing once sound is off.
        prevTask1 = thisTask1;
        prevTask2 = thisTask2;
        prevTask3 = thisTask3;
        thisTask1 = nextTask1;
        thisTask2 = nextTask2;
        thisTask3 = nextTask3;

        // key 1 toggles the sound
        if((keyPush & 2) != 0)
        {
            if(!FantasyZone.soundFlag)
            {
                FantasyZone.soundFlag = true;
                if(!pause)
                {
                    FantasyZone.resumeBgm();
                }
            }
            else
            {
                FantasyZone.pauseBgm();
                FantasyZone.soundFlag = false;
            }
        }
    }

    protected final static void drawLoad(int step)
    {
        // Loading screen for task 2. counter advances by step per frame up to 256, and the bar is
        // counter * 64 / 512 wide. With step 32, the bar grows 4 pixels a frame and stops at 32
        // pixels after 8 frames.
        if(counter == 0)
        {
            timer = System.currentTimeMillis() + 4000;
        }

        {
            if((counter += step) > 256)
            {
                counter = 256;
            }

            // If the logo cannot be loaded, nothing is drawn this frame and the load is tried
            // again on the next one.
            if (imgSegalogo == null)
            {
                try
                {
                    imgSegalogo = Image.createImage("/segalogo.png");
                }
                catch(Exception e)
                {
                    return;
                }

            }


            // The clip and fill use device pixels; the fill runs 12 pixels past the screen height.
            gcFrame.gc.setClip(0, 0, 176-0, 240-12);
            gcFrame.setColor(0x7B7B7B);
            gcFrame.gc.fillRect(0, 0, canvas.getWidth(), canvas.getHeight()+12);

            gcFrame.translate(0, 30);

            gcFrame.gc.drawImage(imgSegalogo, canvas.getWidth()/2, 3, Graphics.TOP | Graphics.HCENTER);

            String s = "ACME GAMES";
            drawCenter(0xFFFFFF, s, 89 - (30));

            drawCenter(0xFFFFFF, "Now Loading...", 120);
            s = "CREDIT " + regCredit;
            drawCenter(0xFFFFFF, s, 173);
            gcFrame.gc.fillRect(55, 68, 66, 10);
            gcFrame.gc.setColor(0xFF8040);
            gcFrame.gc.fillRect(56, 69, counter  * 64 / 512, 8);
            gcFrame.translate(0, -30);
            canvas.copyArea(0, 0, FRAME_WIDTH, FRAME_HEIGHT, 0, 0);
        }
    }




    public static
    void doTask1Init()
    {
        // Runs one step per frame: thisTask2 counts up because nextTask2 is incremented first,
        // though a step may overwrite it. Step 0 reads the config, 1 creates the music and effect
        // players, 2 opens parameter file 6, 3 parses its tables and 4 closes it. Steps 5 to 7 do
        // nothing, and 8 moves to the title. Each frame ends with a 50 ms sleep.
        nextTask2++;

        int i;

        switch(thisTask2)
        {
            // Load the configuration
            case 0:
                loadConfig();

                // The characters share the same Map object as the game.
                Chr.map = map;
                break;

            // Load the sounds
            case 1:
                // The stage tunes fill slots 0 to 7. A tune that fails to load leaves its slot
                // null, which the sound methods check before use.
                for(i = 0; i < 8; i++)
                {
                    try
                    {
                        InputStream is = Runtime.getRuntime().getClass().getResourceAsStream("/stage" + (i + 1) + ".mid");

                        m_Bgm[i] = Manager.createPlayer(is, "audio/midi");
                        m_Bgm[i].prefetch();
                        m_Bgm[i].realize();

                        // A 50 ms pause after each player is created.
                        Thread.sleep(50);
                    }
                    catch(MediaException pe)
                    {
                        System.out.println("no sound error 1");
                    }
                    catch(Exception ioe)
                    {
                        System.out.println("no sound error 2");
                    }
                }

                // These fill slots 8 to 12 in this order: 8 is the boss tune, 9 game over, 10
                // round-up, 11 shop and 12 victory.
                String[] soundname = {"/boss.mid", "/g_over.mid", "/roundup.mid", "/shop.mid", "/victory.mid"};

                for(i = 0; i < 5; i++)
                {
                    try
                    {
                        InputStream is = Runtime.getRuntime().getClass().getResourceAsStream(soundname[i]);

                        m_Bgm[i + 8] = Manager.createPlayer(is, "audio/midi");
                        m_Bgm[i + 8].prefetch();
                        m_Bgm[i + 8].realize();

                        Thread.sleep(50);
                    }
                    catch(MediaException pe)
                    {
                        System.out.println("no sound error 1");
                    }
                    catch(Exception ioe)
                    {
                        System.out.println("no sound error 2");
                    }
                }

                // Effects 0 to 2. playSe uses 0 for menu moves, 1 for menu selection and 2 at the
                // start of a death.
                String[] sename = {"/e_gard.mid", "/wide.mid", "/dead.mid"};
                for(i = 0; i < 3; i++)
                {
                    try
                    {
                        InputStream is = Runtime.getRuntime().getClass().getResourceAsStream(sename[i]);

                        m_Se[i] = Manager.createPlayer(is, "audio/midi");
                        m_Se[i].prefetch();
                        m_Se[i].realize();
                        Thread.sleep(50);
                    }
                    catch(MediaException pe)
                    {
                        System.out.println("no sound error 1");
                    }
                    catch(Exception e)
                    {
                        System.out.println("no sound error 2");
                    }
                }
                break;

            // Open the parameter file
            case 2:
                fileOpen(6);
                break;

            case 3:
                try
                {
                    // load map enemy

                    for(i = 0; i < Map.MAP_ENEMY_LOAD_PARAM.length; i++)
                    {
                        // Entries are read in a fixed order from the file opened in step 2, so the
                        // loop counts and the sequence of loadResource calls must match the file
                        // layout. Each enemy table holds signed 16-bit big-endian values: bytes FF
                        // FE give -2.
                        byte[] buf = loadResource();
                        Map.MAP_ENEMY_LOAD_PARAM[i] = new int[buf.length >> 1];
                        for(int j = 0; j < Map.MAP_ENEMY_LOAD_PARAM[i].length; j++)
                        {
                            Map.MAP_ENEMY_LOAD_PARAM[i][j] = (short)((((buf[j * 2 + 0] & 0xff) << 8) + (((buf[j * 2 + 1] & 0xff) << 0))));
                        }
                    }

                    // load chrenemy
                    ChrEnemy.ENEMY_PARAM = loadResource();

                    // load shot param
                    ChrEnemyShot.PARAM = loadResource();

                    // load money param
                    for(i = 0; i < ChrBoss.MONEY.length; i++)
                    {
                        ChrBoss.MONEY[i] = loadResource();
                    }

                    // load boss
                    ChrBoss.BOSS2_TABLE = loadResource();
                    ChrBoss.BOSS3_TABLE = loadResource();
                    ChrBoss.BOSS5_TABLE = loadResource();
                    ChrBoss.BOSS7_TABLE = loadResource();

                    // load shop
                    byte[] buf = loadResource();
                    for(i = 0; i < Shop.PRICE_FIRST.length; i++)
                    {
                        // Prices are unsigned 16-bit big-endian values multiplied by 100: bytes 00
                        // 32 give 50, which is stored as 5000.
                        Shop.PRICE_FIRST[i] = ((buf[i * 2 + 0] & 0xff) << 8) + ((buf[i * 2 + 1] & 0xff) << 0);
                        Shop.PRICE_FIRST[i] *= 100;    // alter each price
                    }

                    buf = loadResource();
                    for(i = 0; i < Shop.ITEM_PRICE_UP.length; i++)
                    {
                        Shop.ITEM_PRICE_UP[i] = ((buf[i * 2 + 0] & 0xff) << 8) + ((buf[i * 2 + 1] & 0xff) << 0);
                        Shop.ITEM_PRICE_UP[i] *= 100;    // alter each price
                    }

                    buf = loadResource();
                    for(i = 0; i < Shop.SHIP_PRICE_UP.length; i++)
                    {
                        Shop.SHIP_PRICE_UP[i] = ((buf[i * 2 + 0] & 0xff) << 8) + ((buf[i * 2 + 1] & 0xff) << 0);
                        Shop.SHIP_PRICE_UP[i] *= 100;    // alter each price
                    }

                    buf = loadResource();
                    for(i = 0; i < Shop.ITEM_ADD.length; i++)
                    {
                        Shop.ITEM_ADD[i] = ((buf[i * 2 + 0] & 0xff) << 8) + ((buf[i * 2 + 1] & 0xff) << 0);
                    }

                    // Equip Menu
                    buf = loadResource();
                    for(i = 0; i < Shop.ITEM_EQUAL_MAX.length; i++)
                    {
                        Shop.ITEM_EQUAL_MAX[i] = ((buf[i * 2 + 0] & 0xff) << 8) + ((buf[i * 2 + 1] & 0xff) << 0);
                    }

                    buf = loadResource();
                    for(i = 0; i < Shop.ITEM_FRAME_COLOR.length; i++)
                    {
                        Shop.ITEM_FRAME_COLOR[i] = ((buf[i * 2 + 0] & 0xff) << 8) + ((buf[i * 2 + 1] & 0xff) << 0);
                    }


                    for(i = 0; i < ItemSelect.ITEM_TYPE_NAME.length; i++)
                    {
                        ItemSelect.ITEM_TYPE_NAME[i] = getString(98+i);
                    }

                    for(i = 0; i < ItemSelect.ITEM_NAME.length; i++)
                    {
                        ItemSelect.ITEM_NAME[i] = getString(101 + i);
                    }

                    star = loadResource();
                }
                catch(Exception e)
                {
                }
                break;


            case 4:
                // The close succeeds only if every read in step 3 succeeded. On failure the step
                // count jumps to 10 instead of continuing toward 8.
                if(!(fileClose()))
                {
                    nextTask2 = 10;
                }
                break;

            case 8:
                // Step 8 enters the title mode at step 0, frame 0.
                nextTask1 = 3;
                nextTask2 = 0;
                nextTask3 = 0;
                break;
        }

        sleep(50);
    }

    public static
    void doTask1Title()
    {
        // Title mode. Step 0 loads the title images and the first background over several frames.
        // Steps 1 to 4 are then the four pages of a horizontal menu: title, high scores, game
        // description and controls. nextTask3 is not reset when the page changes, so the title
        // page animation keeps its timing across pages.
        nextTask3++;

        if((keyPush & 0x20000) != 0)
        {
            // The left soft key ends the program only while its label is Exit, compared by
            // reference with the literal given to setSoftKey; otherwise the press is cleared.
            if(labelLeft == "Exit")
            {
                isFinished = true;
            }
            else
            {
                key &= ~0x20000;
                keyPushed &= ~0x20000;
            }
        }

        switch(thisTask2)
        {
            case 0:
                switch(thisTask3)
                {
                    // Frames 0 to 3 each do one stage of loading. If the close at frame 3 reports
                    // a failed read, the count restarts at 0 and the images are loaded again.
                    case 0:
                        // prepare
                        imgTitle = new Image[2];
                        break;

                    case 1:
                        fileOpen(2);
                        break;

                    case 2:
                        for(int i = 0; i < 2; i++)
                        {
                            imgTitle[i] = loadImage();
                        }
                        break;

                    case 3:
                        chrOpaOpa.reinit(false, false);

                        if(!(fileClose()))
                        {
                            nextTask3 = 0;
                        }
                        break;

                    // From frame 4 on, this waits until map.loadBG(0) reports the background
                    // ready, then initializes the map and moves to page 1. cntLoading++ makes
                    // later loads skip the logo screen.
                    default:
                        if(FantasyZone.map.loadBG(0))
                        {
                            FantasyZone.map.init();
                            nextTask2 = 1;
                            nextTask3 = 0;

                            cntLoading++;
                        }
                        break;
                }
                return;

            default:
                // On the first menu frame, sets a horizontal menu of four pages starting at page 0
                // and requests both status windows.
                if(thisTask3 == 0)
                {
                    setMenu(4, 0, false);
                    repaint = true;

                    setSoftKey("Exit", null);
                }
                // Fire saves the config and opens the mode menu. Otherwise the page follows the
                // selection, so menuNumber 2 shows page 3.
                if(doMenu())
                {
                    saveConfig();
                    nextTask1 = 4;
                    nextTask2 = 0;
                    nextTask3 = 0;
                    setSoftKey("Back", null);
                }
                else
                {
                    nextTask2 = 1 + menuNumber;
                }
                break;
        }

        // The player keeps animating behind every page, with no input.
        chrOpaOpa.act(0);
    }

    public static
    void drawTask1Title()
    {
        // Step 0 shows only the loading screen.
        if(thisTask2 == 0)
        {
            FantasyZone.drawNowLoading();
            return;
        }

        if(repaint)
        {
            drawScoreWindow();
            drawItemWindow();
            repaint = false;
        }

        // draw map
        gcFrame.translate(0, 40);
        // The play field is shifted down 40 logical pixels below the status windows and clipped to
        // 240x200.
        gcFrame.setClip(0, 0, 240, 200);

        map.drawBackground();
        map.drawForeground();

        int i;

        switch(thisTask2)
        {
            case 1:
                // Frame counts wrap every 2048 frames: the first 512 show the title images and
                // prompts, and the rest scroll the story.
                if((thisTask3 & 0x7ff) < 0x200)
                {
                    gcFrame.drawImage(imgTitle[0], 120, 4, Graphics.HCENTER | Graphics.TOP);
                    gcFrame.drawImage(imgTitle[1], 120, 152, Graphics.HCENTER | Graphics.TOP);
                    drawCenter(0xFFFFFF, "PRESS 5 KEY TO START", 130);
                    drawEnglish(0, getString(45), 48, 187);
                }
                else
                {
                    // scroll the story
                    for(i = 0; i < 33; i++)
                    {
                        int y = 180 + 8 * (i * 2 - ((thisTask3 & 0x7ff) - 0x200) / 20 - 3);
                        if (y > 8 && y < 164)
                        {
                            drawEnglish(0, story[i], 12, y);
                        }
                    }
                }
                break;
            case 2:
                drawStatusFrame(8, 8, 164, 126);
                drawCenter(0xffff00, 74, 14);
                // Rank rows 1 to 5 go at y 62, 78, 94, 110 and 126, with labels from strings 77 to
                // 81. Stages are right-aligned at x 95 and scores at x 196.
                for (i = 5; i > 0; i--)
                {
                    drawString(0xffffff, getString(76 + i), 40, 18 + 16 * (i + 1) + 12);
                    drawString(0xffffff, "" + gmHiscoreStage[i - 1], 95, 18 + 16 * (i + 1) + 12, Graphics.TOP | Graphics.RIGHT);
                    drawString(0xffffff, "" + gmHiscore[i - 1], 196, 18 + 16 * (i + 1) + 12, Graphics.TOP | Graphics.RIGHT);
                }
                drawString(0xffffff, 76, 40, 44);
                drawString(0xffffff, 75, 196, 44, Graphics.TOP | Graphics.RIGHT);
                break;
            case 3:
                drawStatusFrame(8, 8, 164, 126);
                drawCenter(0xffff00, 30, 14);
                drawString(0xffffff, "  Debuted as a coin-op", 38, 46);
                drawString(0xffffff, "arcade game in 1986.", 38, 62);
                drawString(0xffffff, "Known for its adorable", 38, 78);
                drawString(0xffffff, "characters and rhythmic", 38, 94);
                drawString(0xffffff, "music.", 38, 110);
                drawString(0xffffff, "", 38, 126);
                break;
            case 4:
                drawStatusFrame(8, 8, 164, 126);
                drawCenter(0xffff00, 37, 14);
                drawString(0xffffff, "Bomb:", 50, 44);
                drawString(0xffffff, "      .........Enter,5", 75, 62);
                drawString(0xffffff, "Move:", 50, 76);
                drawString(0xffffff, ".....Key up/2,left/4", 76, 98);
                drawString(0xffffff, "  right/6,down/8", 76, 116);
                drawString(0xffffff, "Sound On/Off:", 50, 134);
                drawString(0xffffff, "      ...........Key 1", 75, 152);
                break;
        }

        // The page arrows blink: shown for 8 frames, then hidden for 8.
        if (((commonCounter) & 8) == 0)
        {
            drawArrow(0, 100, (Graphics.VCENTER | Graphics.LEFT), GU_TRANS_MIRROR);
            drawArrow(232, 100, (Graphics.VCENTER | Graphics.RIGHT), GU_TRANS_NONE);
        }
        gcFrame.translate(0, -40);
    }

    public static
    void doTask1Menu()
    {
        // Mode menu with five vertical entries, starting on Normal. A new left soft key press
        // returns to title page 1.
        nextTask3++;

        if(thisTask3 == 0)
        {
            setMenu(5, 1, true);
            repaint = true;
        }

        if((keyPush & 0x20000) != 0)
        {
            nextTask1 = 3;
            nextTask2 = 1;
            nextTask3 = 0;
            softKey &= ~0x20000;
            setSoftKey("Exit", null);
            return;
        }

        if(doMenu())
        {
            saveConfig();
            switch(menuNumber)
            {
                // Easy
                case 0:
                // Normal
                case 1:
                // Hard
                case 2:
                    // Shift binds looser than minus, so this is 1 << (2 - menuNumber): Easy passes
                    // 4, Normal 2 and Hard 1.
                    chrOpaOpa.init(1 << 2 - menuNumber);

                    pause = false;
                    nextTask1 = 6;
                    nextTask2 = 0;
                    nextTask3 = 0;
                    break;

                // Sound
                case 3:
                    // Toggling sound here stops the tune when turned off, but does not start one
                    // when turned on.
                    FantasyZone.soundFlag = !FantasyZone.soundFlag ;
                    if (!FantasyZone.soundFlag)
                    {
                        FantasyZone.stopBgm();
                    }
                    break;

                // Exit
                case 4:
                    isFinished = true;
                    break;

                case 5:
                    menuNumber = 1;
                    break;
            }
        }
        chrOpaOpa.act(0);
    }

    public static
    void drawTask1Menu()
    {
        gcFrame.setColor(0x000000);
        gcFrame.fillRect(0, 0, 176, 188);

        if(repaint)
        {
            drawScoreWindow();
            drawItemWindow();
            repaint = false;
        }

        // draw map
        gcFrame.translate(0, 40);
        gcFrame.gc.setClip(0, 0, 176, 170);

        map.drawBackground();
        map.drawForeground();

        drawStatusFrame(8, 8, 164, 126);
        drawCenter(0xffff00, 82, 14);
        drawString(0xffffff, "Easy Mode", 74, 54);
        drawString(0xffffff, "Normal Mode", 74, 72);
        drawString(0xffffff, "Hard Mode", 74, 90);
        drawString(0xffffff, "Sound", 74, 108);
        drawString(0xffffff, "Exit", 74, 126);
        drawString(0xffffff, soundFlag ? "ON" : "OFF", 162, 108, Graphics.TOP | Graphics.RIGHT);

        // The cursor is the player sprite, drawn 18 pixels lower per entry starting at y 62.
        chrOpaOpa.draw(40, 62 + 18 * menuNumber);

        gcFrame.translate(0, -40);
    }

    public static
    void doTask1Play()
    {
        /////////////////////////////////////////////////
        if(pause)
        {
            // While paused, a new left soft key press resumes. Holding the right soft key (tested
            // on key, not keyPush) abandons the game and goes to the score update. Nothing else
            // runs.
            if((FantasyZone.keyPush & 0x20000) != 0)
            {
                FantasyZone.setSoftKey("Pause", null);
                FantasyZone.pause = false;
                FantasyZone.resumeBgm();
                return;
            }
            if((FantasyZone.key & 0x40000) != 0)
            {
                FantasyZone.setSoftKey(null, null);
                FantasyZone.pause = false;
                FantasyZone.stopBgm();
                FantasyZone.nextTask1 = 8;
                FantasyZone.nextTask2 = 0;
                FantasyZone.nextTask3 = 0;
                return;
            }
            return;
        }
        else if(!FantasyZone.canvas.isShown())
        {
            // When the canvas is not shown, the left soft key push bit is flipped, so an unpressed
            // key reads as a press and the game pauses itself. A real press in that same frame
            // cancels out.
            FantasyZone.keyPush ^= 0x20000;
        }
        if((FantasyZone.keyPush & 0x20000) != 0)
        {
            // A hidden left label (the single space from setSoftKey) means the key does nothing
            // now, so the press is cleared.
            if(labelLeft == " ")
            {
                FantasyZone.key &= ~0x20000;
                FantasyZone.keyPushed &= ~0x20000;
                return;
            }

            // Pausing is refused during game over (step 12).
            if(thisTask2 != 12)
            {
                setSoftKey("Resume", "Title");
                FantasyZone.pause = true;
                FantasyZone.pauseBgm();
                return;
            }
        }

        /////////////////////////////////////////////////

        nextTask3++;

        int i;

        // Play steps: 0 starts the game, 1 loads the stage, 2 is the first-stage intro, 3 restarts
        // the stage and 4 is a short lead-in. 5 is play, 6 and 7 the shop, 8 item select and 9
        // Ready. 10 to 12 are death and game over, 13 boss defeated, 14 the boss-rush chain and 15
        // the final-boss scroll.
        switch(thisTask2)
        {
            case 0:
                FantasyZone.imgTitle = null;
                FantasyZone.gmStage = 0;
                FantasyZone.shop.init();
                nextTask2 = 1;
                nextTask3 = 0;
                break;

            case 1:
                // Repeats each frame until the stage background reports loaded. Stage 0 then goes
                // to the intro (step 2) and other stages to step 3.
                if(FantasyZone.map.loadBG(FantasyZone.gmStage))
                {
                    FantasyZone.map.init();

                    ChrCoin.clearAll();

                    if(gmStage == 0x00)  // Stage 1 case
                    {
                        FantasyZone.stopBgm();
                        if(gmStage == 0)
                        {
                            nextTask2 = 2;
                        }


                        setSoftKey("Pause", null);
                    }
                    else
                    {
                        nextTask2 = 3;

                        setSoftKey("Pause", null);
                    }
                    nextTask3 = 0;
                }
                break;

            case 2:
                // During the intro, the player's entry runs for 72 frames with enemies active,
                // then play begins.
                if(thisTask3 == 0)
                {
                    FantasyZone.reinitStage();
                    FantasyZone.playBgm(FantasyZone.gmStage % 8);
                }
                chrOpaOpa.actFirst(thisTask3);
                Chr.setActiveEnemy();
                Chr.actActiveEnemy();

                if(thisTask3 == 72)
                {
                    nextTask2 = 5;
                    nextTask3 = 0;
                }
                break;

            case 3:
                // At stages 7 modulo 8 the stage opens in the shop (step 7) instead of the
                // 14-frame lead-in of step 4.
                FantasyZone.reinitStage();

                nextTask2 = FantasyZone.gmStage % 8 == 7 ? 7 : 4;

                nextTask3 = 0;
                break;

            case 4:
                if(thisTask3 == 0)
                {
                    FantasyZone.playBgm(FantasyZone.gmStage % 8);
                }
                if(thisTask3 >= 14)
                {
                    // After 14 frames, a map whose boss counter is 7 goes to the final-boss
                    // scroll; otherwise play begins.
                    nextTask2 = FantasyZone.map.boss == 7 ? 15 : 5;
                    nextTask3 = 0;
                }
                break;

            // accept user's Action
            case 5:
                // Fire needs a new press (keyPush), while the direction bits in 0xf154 count while
                // held. Every direction mask set by keyPressed lies inside 0xf154.
                chrOpaOpa.act(keyPush & 0x10c20 | keyData & 0xf154);

                ChrOpaShot.actAll();
                ChrOpaBomb.actAll();

                // Actors move before any hit test, so collisions use this frame's positions. New
                // enemies appear only while Chr.numBaseActive is not zero.
                Chr.clearNumActive();
                Chr.setActiveEnemy();
                Chr.actActiveEnemy();

                // add enemy
                if(Chr.numBaseActive != 0)
                {
                    FantasyZone.map.appearEnemy();
                }

                ChrEnemyShot.actAll();
                ChrBalloon.actAll();
                ChrExplode.actAll();
                ChrCoin.actAll();

                // Enter boss battle according to the map
                if(!(FantasyZone.map.isBoss))
                {
                    // A boss battle starts once no enemy is active. Outside stages 7 modulo 8, the
                    // boss tune (slot 8) starts with it.
                    if(Chr.getNumActive() == 0)
                    {
                        if(FantasyZone.map.enterBossBattle())
                        {
                            if(gmStage % 8 != 7)
                            {
                                FantasyZone.playBgm(8);
                            }
                        }
                    }
                }

                ChrOpaShot.isHitAll();
                ChrOpaBomb.isHitAll();

                // Defeating a boss leads to step 14 on stages 7 modulo 8 and to step 13 elsewhere.
                // The balloon and death checks later in this frame can still overwrite nextTask2.
                if(FantasyZone.map.isBeatBoss())
                {
                    if(map.stage % 8 == 7)
                    {
                        nextTask2 = 14;
                    }
                    else
                    {
                        nextTask2 = 13;
                        FantasyZone.stopBgm();
                    }
                    nextTask3 = 0;
                }

                // Balloon : Open Shop
                if(ChrBalloon.isHitAll())
                {
                    // A balloon hit opens the shop (through step 6) or the item select, depending
                    // on ChrBalloon.isShop.
                    nextTask2 = ChrBalloon.isShop ? 6 : 8;
                    nextTask3 = 0;
                }

                ChrCoin.isHitAll();

                // Hit to OpaOpa
                if(chrOpaOpa.needCheck)
                {
                    // The player is tested only while chrOpaOpa.needCheck is set; damage returning
                    // true starts the death sequence.
                    if(Chr.isHitActiveEnemy() || ChrEnemyShot.isHitAll())
                    {
                        if(chrOpaOpa.damage())
                        {
                            FantasyZone.stopBgm();
                            nextTask2 = 10;
                            nextTask3 = 0;
                        }
                    }
                }
                break;



            case 6:
            Chr.setActiveEnemy();
            // Shop entry waits 14 frames with enemies held active, then opens the shop.
            if (thisTask3 >= 0xe)
            {
            nextTask2 = 7;
            nextTask3 = 0;
            }
            break;

            case 7:
                if (thisTask3 == 0)
                {
                    FantasyZone.playBgm(11);
                    FantasyZone.shop.start(FantasyZone.chrOpaOpa);
                    FantasyZone.repaint = true;
                }
                // The shop input also carries the left soft key bit (0x20000). When the shop
                // finishes, any nonzero item count leads to item select. Otherwise play resumes
                // through step 9, or through step 4 on stages 7 modulo 8.
                if(FantasyZone.shop.act(FantasyZone.chrOpaOpa, keyPush & 0x30c20 | keyData & 0xf154))
                {
                    nextTask2 = (gmStage % 8 == 7) ? 4 : 9;
                    nextTask3 = 0;

                    // Item Select
                    for(i = chrOpaOpa.itemNum.length - 1; i >= 0; i--)
                    {
                        if(chrOpaOpa.itemNum[i] != 0)
                        {
                            nextTask2 = 8;
                            nextTask3 = 0;
                            break;
                        }
                    }
                }
                break;

            case 8:
                if(thisTask3 == 0)
                {
                    ChrBalloon.clearAll();
                    FantasyZone.itemSelect.start(FantasyZone.chrOpaOpa);
                }
                Chr.setActiveEnemy();

                // Item select reacts only to new presses: fire, and the up and down masks that lie
                // within 0x9104.
                if(FantasyZone.itemSelect.act(FantasyZone.chrOpaOpa, keyPush & 0x10c20 | keyPush & 0x9104))
                {
                    nextTask2 = (gmStage % 8 == 7) ? 4 : 9;
                    nextTask3 = 0;
                }
                break;

            case 9:
                if(thisTask3 == 0)
                {
                    ChrBalloon.clearAll();
                }

                // Called every frame; playBgm returns at once when the tune is already current.
                FantasyZone.playBgm(gmStage % 8);
                Chr.setActiveEnemy();

                if(thisTask3 == 14)
                {
                    nextTask2 = 5;
                    nextTask3 = 0;
                }
                break;

            // the start of the death
            case 10:
                // The death effect plays at frame 14, the same frame doTask2PlayNcDead moves on to
                // step 11.
                if(thisTask3 == 14)
                {
                    FantasyZone.playSe(2);
                }
                FantasyZone.doTask2PlayNcDead();
                break;

            case 11:
                FantasyZone.doTask2PlayDead();
                break;

            case 12:
                FantasyZone.doTask2PlayGameover();
                break;

            case 13:
                // Boss defeated: frame 0 explodes the boss and clears all shots, and frame 16
                // starts tune 10. The player can move and collect coins through frame 96, the
                // music stops at 108, and frame 128 loads the next stage.
                if(thisTask3 == 0)
                {
                    ChrBoss.explode();
                    ChrEnemyShot.clearAll();
                    ChrOpaShot.clearAll();
                    ChrOpaBomb.clearAll();
                }

                if(thisTask3 == 16)
                {
                    FantasyZone.playBgm(10);
                }

                if(thisTask3 <= 96)
                {
                    chrOpaOpa.act(keyData & 0xf154);

                    Chr.clearNumActive();
                    Chr.setActiveEnemy();
                    Chr.actActiveEnemy();

                    ChrCoin.actAll();
                    ChrExplode.actAll();

                    ChrCoin.isHitAll();
                }

                if(thisTask3 == 108)
                {
                    FantasyZone.stopBgm();
                }

                if(thisTask3 == 128)
                {
                    nextTask2 = 1;
                    nextTask3 = 0;

                    setSoftKey(null, null);

                    FantasyZone.gmStage++;
                }
                break;

            case 14:
                FantasyZone.doTask2PlayCallNextBoss();
                break;

            case 15:
                 FantasyZone.doTask2PlayCallLastBoss();
                break;



        }
    }

    public static
    void reinitStage()
    {
        // Resets the map, the player and every actor list for a stage start or restart. The player
        // is told whether this is the first-stage intro (step 2) and whether it follows a death
        // (previous step 11).
        map.reinit();
        chrOpaOpa.reinit(thisTask2 == 2, prevTask2 == 11);
        ChrOpaShot.clearAll();
        ChrOpaBomb.clearAll();
        ChrBalloon.clearAll();
        ChrBoss.clearAll();
        ChrExplode.clearAll();
        ChrEnemyShot.clearAll();
        ChrEnemy.clearAll();
        ChrBase.counterResetAll();
        repaint = true;
        // Enemies and coins get one update at once, before the next play frame runs.
        Chr.setActiveEnemy();
        Chr.actActiveEnemy();
        ChrCoin.actAll();
    }

    public static
    void doTask2PlayNcDead()
    {
        if(thisTask3 == 0)
        {
        }
        // Enemies stay active for 14 frames, then the death animation of step 11 begins.
        Chr.setActiveEnemy();

        if(thisTask3 >= 0xe)
        {
            FantasyZone.nextTask2 = 0xb;
            FantasyZone.nextTask3 = 0;
        }
    }

    public static
    void doTask2PlayDead()
    {
        if(FantasyZone.thisTask3 == 0)
        {
        }
        // After 48 frames, no ships left means game over; otherwise the stage restarts through
        // step 3.
        if(FantasyZone.thisTask3 >= 48)
        {
            if(FantasyZone.chrOpaOpa.shipNum == 0)
            {
                FantasyZone.nextTask2 = 12;
                FantasyZone.nextTask3 = 0;
            }
            else
            {
                FantasyZone.stopBgm();
                FantasyZone.nextTask2 = 3;
                FantasyZone.nextTask3 = 0;
            }
        }
    }

    public static
    void doTask2PlayGameover()
    {
        // Game over sets the Back label and tune 9 on its first frame. Fire or the left soft key
        // then goes to the score update.
        if(thisTask3 == 0)
        {
            setSoftKey("Back", null);
            FantasyZone.playBgm(9);
        }

        if((keyPush & 0x20000) != 0 || (keyPush & 0x10c20) != 0)
        {
            FantasyZone.stopBgm();
            nextTask1 = 8;
            nextTask2 = 0;
            nextTask3 = 0;
        }
    }

    public static
    void doTask2PlayCallNextBoss()
    {

        // On stages 7 modulo 8, each defeated boss is followed by the next. After 64 frames
        // map.boss advances and a new battle starts, until the counter reaches 7, which leads to
        // the final-boss scroll. If the boss defeated was number 7, the ending starts after 16
        // frames.
        if(thisTask3 == 0)
        {
            ChrBoss.explode();
            ChrEnemyShot.clearAll();
        }

        // The player and its shots keep moving while the boss explodes, but nothing spawns and no
        // hits are tested.
        chrOpaOpa.act(keyPush & 0x10c20 | keyData & 0xf154);

        ChrOpaShot.actAll();
        ChrOpaBomb.actAll();

        Chr.clearNumActive();
        Chr.setActiveEnemy();
        Chr.actActiveEnemy();

        ChrExplode.actAll();

        if(map.boss == 7)
        {
            if(thisTask3 == 0x10)
            {
                nextTask1 = 7;
                nextTask2 = 0;
                nextTask3 = 0;
            }
        }
        else
        {
            if(thisTask3 == 0x40)
            {
                map.boss++;

                if(map.boss < 7)
                {
                    map.enterBossBattle();
                    nextTask2 = 5;
                    nextTask3 = 0;
                }
                else if(map.boss == 7)
                {
                    stopBgm();
                    nextTask2 = 15;
                    nextTask3 = 0;
                }
            }
        }
    }

    // Scrolls to the last boss and starts the battle
    public static
    void doTask2PlayCallLastBoss()
    {
        // The world is 2048 pixels wide, in fixed point. The camera scrolls 32 pixels a frame
        // (131072 in fixed point) and wraps, and adding the width before the modulo keeps the sum
        // positive. When it lands within one step past 1928 it snaps there and jumps the frame
        // count to 1000. Frames 1000 to 1059 then play the reveal drawn in drawTask1Play, and
        // frame 1059 starts the battle.
        int MAP_WORLD_WIDTH = mcrITOF(0x800);
        if (thisTask3 == 0)
        {
            map.cameraVX = mcrITOF(+(8 << 2));
            chrOpaOpa.dir = 0;
        }
        if (thisTask3 < 1000) {
            map.cameraX = (MAP_WORLD_WIDTH + map.cameraX + map.cameraVX) % MAP_WORLD_WIDTH;
            if(mcrIsBetween(MAP_WORLD_WIDTH - mcrITOF(4 * 30), map.cameraX, MAP_WORLD_WIDTH - mcrITOF(4 * 30) + map.cameraVX))
            {
                map.cameraX = MAP_WORLD_WIDTH - mcrITOF(4 * 30);
                map.cameraVX = 0;
                nextTask3 = 1000;
            }
        }
        else
        {
            map.isLastBoss = true;
            if (thisTask3 == 1059)
            {
                map.enterBossBattle();
                nextTask2 = 5;
                nextTask3 = 0;
                FantasyZone.playBgm(8);
            }
        }
        // The animation counters advance 2 per frame and are halved for the index, so the
        // animation moves one cell per frame.
        chrOpaOpa.cntAnmOpaOpa += 2;
        chrOpaOpa.cntAnmEngine += 2;
        if(chrOpaOpa.isEarth)
        {
            chrOpaOpa.anmOpaOpa = chrOpaOpa.ANM_OPAOPA[((chrOpaOpa.cntAnmOpaOpa & 0x7fffffff) >> 1) % chrOpaOpa.ANM_OPAOPA.length];
            chrOpaOpa.anmEngine = chrOpaOpa.equip[0];
        }
        else
        {
            chrOpaOpa.anmOpaOpa = 0;
            chrOpaOpa.anmEngine = chrOpaOpa.ANM_ENGINE[chrOpaOpa.equip[0]][((chrOpaOpa.cntAnmEngine & 0x7fffffff) >> 1) % chrOpaOpa.ANM_ENGINE[chrOpaOpa.equip[0]].length];
        }
        chrOpaOpa.screenX = map.getScreenX(chrOpaOpa.worldX);
        // Keeps the player at least 8 pixels from the left edge by moving its world position along
        // with the scrolling camera.
        if(chrOpaOpa.screenX < mcrITOF(8))
        {
            chrOpaOpa.worldX = (chrOpaOpa.worldX + mcrITOF(8) - chrOpaOpa.screenX) % MAP_WORLD_WIDTH;
            chrOpaOpa.screenX = map.getScreenX(chrOpaOpa.worldX);
        }
    }

    public static
    void drawTask1Play()
    {
        // Status windows are redrawn in full on request, or per window when only the score, money
        // or item changed; steps 0, 1 and 3 skip them.
        if((thisTask2 != 0) && (thisTask2 != 1) && (thisTask2 != 3))
        {
            if(repaint)
            {
                drawScoreWindow();
                drawItemWindow();
                repaint = false;
            }
            else
            {
                if(repaintScore || repaintMoney)
                {
                    FantasyZone.drawScoreWindow();
                    repaintScore = false;
                    repaintMoney = false;
                }

                if(repaintItem)
                {
                    FantasyZone.drawItemWindow();
                    repaintItem = false;
                }
            }
        }

        int i;

        switch(thisTask2)
        {
            case 1:
                FantasyZone.drawNowLoading();
                break;

            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 13:
            case 14:
            case 15:
            {
                // All field steps draw in the same order: background, coins, bombs, enemies, enemy
                // shots, balloons, explosions, player shots, player, then foreground, so later
                // items cover earlier ones.
                gcFrame.translate(0, 40);
                gcFrame.setClip(0, 0, 240, 200);

                FantasyZone.map.drawBackground();

                // The final-boss reveal draws into the background image itself, so its changes
                // persist across frames. At frame 1000 the two foreground halves are copied in.
                if(thisTask2 == 15)
                {
                    Graphics gcMap = Map.imgBackground[0].getGraphics();
                    if(thisTask3 == 1000)
                    {
                        gcMap.drawImage(Map.imgForeground[0], 120, 0, Graphics.TOP | Graphics.LEFT);
                        gcMap.drawImage(Map.imgForeground[1], 120, 0, Graphics.TOP | Graphics.RIGHT);
                    }

                    if(mcrIsBetween(1000, thisTask3, 1000 + 29))
                    {
                        // Each frame uncovers four 20x20 tiles of a 12-wide grid of 120 cells. It
                        // starts at cell (frame - 1000) * 52 and steps 31 cells, all modulo 120.
                        // At frame 1000 the cells are 0, 31, 62 and 93, and cell 31 is column 7,
                        // row 2, at (140, 40).
                        int p = ((thisTask3 - 1000) * 13) * 4;
                        for(i = (4 - 1); i >= 0; i--)
                        {
                            p %= 8 * 15;
                            gcMap.setClip(p % 12 * 20, p / 12 * 20, 20, 20);
                            gcMap.drawImage(Map.imgLastBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                            gcMap.drawImage(Map.imgBaseBoss[8], 101, 76, Graphics.VCENTER | Graphics.HCENTER);
                            for(int j = 6 - 1; j >= 0; j--)
                            {
                                GraphicsUtil.drawRegion1(gcMap, Map.imgBaseBoss[7], 0, 2, 20, 9, GU_TRANS_NONE, 41 + j * 20, 16 * 7, 20);
                            }

                            p += 31;
                        }
                        gcMap.setClip(0, 0, Map.imgBackground[0].getWidth(), Map.imgBackground[0].getHeight());
                    }

                    // Frames 1030 to 1059 redraw the whole background, with the boss moving right
                    // 8 logical pixels a frame, scaled by 3/4.
                    if(mcrIsBetween(1000 + 30, thisTask3, 1000 + 59))
                    {
                        gcMap.drawImage(Map.imgLastBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                        gcMap.drawImage(Map.imgBaseBoss[8], (135 + (thisTask3 - (1000 + 30)) * 8) * 3 >> 2, 76, Graphics.VCENTER | Graphics.HCENTER);
                        for(int j = 6 - 1; j >= 0; j--)
                        {
                            GraphicsUtil.drawRegion1(gcMap, Map.imgBaseBoss[7], 0, 2, 20, 9, GU_TRANS_NONE, (133 + (thisTask3 - (1000 + 30)) * 8) - 94 + j * 20, 16 * 7, 20);
                        }
                    }
                }

                ChrCoin.drawAll();

                ChrOpaBomb.drawAll();
                Chr.drawActiveEnemy();
                ChrEnemyShot.drawAll();
                ChrBalloon.drawAll();
                ChrExplode.drawAll();
                ChrOpaShot.drawAll();
                chrOpaOpa.draw();

                FantasyZone.map.drawForeground();

                if(thisTask2 == 2 || thisTask2 == 4)
                {
                    drawStageName();
                }

                if(thisTask2 == 8)
                {
                    itemSelect.draw(gcFrame.gc);
                }

                if(thisTask2 == 9)
                {
                    drawString(0xff0000, "Ready !", 120, 66, Graphics.HCENTER | Graphics.TOP);
                }

                // The first frame after a boss is defeated flashes the field white.
                if((thisTask2 == 13 || thisTask2 == 14) && thisTask3 == 0)
                {
                    gcFrame.setColor(0xffffff);
                    gcFrame.fillRect(0, 0, 240, 200);
                }

                drawStageNumber();
                drawRest();

                gcFrame.translate(0, -40);

                // The play and intro steps also redraw both windows every frame.
                if(thisTask2 == 5 || thisTask2 == 2)
                {
                    drawScoreWindow();
                    drawItemWindow();
                }
                break;
            }

            case 7:
                gcFrame.translate(0, 40);
                gcFrame.setClip(0, 0, 240, 200);
                shop.draw(gcFrame.gc);
                gcFrame.translate(0, -40);
                break;

            // Player death
            case 11:
            {
                gcFrame.translate(0, 40);
                gcFrame.setClip(0, 0, 240, 200);

                map.drawBackground();
                map.drawForeground();

                drawStageNumber();
                drawRest();

                // Stars burst from the player over 36 frames, with p / 36 in fixed point as the
                // share of the full offset. At frame 18, p is 2048, so a star offset of 20 lands
                // 10 pixels out. Each pair is drawn mirrored, and odd frames turn the pattern a
                // quarter turn and use the sprite row at y 120 instead of 104.
                int p = thisTask3 >= 0x24 ? 0x24 : thisTask3;
                if ((p & 1) == 0)
                {
                    p = mcrITOF(p) / 36;
                    for (i = star.length - 2; i >= 0; i = i - 2)
                    {
                        GraphicsUtil.drawRegionFast(gcFrame.gc, imgSystem[18], 48, 104, 16, 16, mcrFTOI(chrOpaOpa.screenX + star[i + 0] * p), mcrFTOI(chrOpaOpa.screenY + star[i + 1] * p), Graphics.VCENTER | Graphics.HCENTER);
                        GraphicsUtil.drawRegionFast(gcFrame.gc, imgSystem[18], 48, 104, 16, 16, mcrFTOI(chrOpaOpa.screenX - star[i + 0] * p), mcrFTOI(chrOpaOpa.screenY - star[i + 1] * p), Graphics.VCENTER | Graphics.HCENTER);
                    }
                }
                else
                {
                    p = mcrITOF(p) / 36;
                    for (i = star.length - 2; i >= 0; i = i - 2)
                    {
                        GraphicsUtil.drawRegionFast(gcFrame.gc, imgSystem[18], 48, 120, 16, 16, mcrFTOI(chrOpaOpa.screenX - star[i + 1] * p), mcrFTOI(chrOpaOpa.screenY + star[i + 0] * p), Graphics.VCENTER | Graphics.HCENTER);
                        GraphicsUtil.drawRegionFast(gcFrame.gc, imgSystem[18], 48, 120, 16, 16, mcrFTOI(chrOpaOpa.screenX + star[i + 1] * p), mcrFTOI(chrOpaOpa.screenY - star[i + 0] * p), Graphics.VCENTER | Graphics.HCENTER);
                    }
                }

                gcFrame.translate(0, -40);
                break;
            }

            case 12:
            {
                gcFrame.translate(0, 40);
                gcFrame.setClip(0, 0, 240, 200);

                map.drawBackground();
                map.drawForeground();

                drawStageNumber();
                drawRest();

                // Game over keeps the stars at their full offset.
                for (i = star.length - 2; i >= 0; i = i - 2)
                {
                    GraphicsUtil.drawRegionFast(gcFrame.gc, imgSystem[18], 48, 104, 16, 16, mcrFTOI(chrOpaOpa.screenX + mcrITOF(star[i + 0])), mcrFTOI(chrOpaOpa.screenY + mcrITOF(star[i + 1])), Graphics.VCENTER | Graphics.HCENTER);
                    GraphicsUtil.drawRegionFast(gcFrame.gc, imgSystem[18], 48, 104, 16, 16, mcrFTOI(chrOpaOpa.screenX - mcrITOF(star[i + 0])), mcrFTOI(chrOpaOpa.screenY - mcrITOF(star[i + 1])), Graphics.VCENTER | Graphics.HCENTER);
                }

                gcFrame.setClip(0, 0, 200, 200);
                String s = "GAME OVER";
                FantasyZone.drawCenter(0xff0000, s, 52);
                gcFrame.translate(0, -40);
                break;
            }
        }
    }

    public static
    void drawStageName()
    {
        // The name strip holds one 22-pixel row per stage. The image is placed at y 59 - 22 *
        // stage, so that stage's row falls inside the clip band starting at y 59 (0x3b). All
        // values here are device pixels.
        int stage = gmStage % 8;

        FantasyZone.gcFrame.gc.setClip(0xd, 0x3b, 0x96, 0x16);
        FantasyZone.gcFrame.gc.drawImage(FantasyZone.imgSystem[16], 0x58, 70 - 22 * stage - 11, (Graphics.TOP | Graphics.HCENTER));
    }

    public static
    void doTask1Ending()
    {
        // Step 0 plays tune 12 and moves the boss image 4 pixels a frame from x 376 for 64 frames,
        // ending at 120, where step 1 draws it. Step 1 plays a cell animation changing every 4
        // frames, from frame 16 to 31. Step 2 scrolls the text until fire, and step 3 banks the
        // bonus and continues at the next stage.
        nextTask3++;

         switch(thisTask2)
         {
            // standby to player
            case 0:
                if(thisTask3 == 0)
                {
                    setSoftKey(null, null);
                    playBgm(12);
                }

                if(thisTask3 == 64)
                {
                    nextTask2 = 1;
                    nextTask3 = 0;

                    setSoftKey(null, null);
                }
                break;

             case 1:
                 if(thisTask3 == 47)
                 {
                     nextTask2 = 2;
                     nextTask3 = 0;
                 }
                 break;

             case 2:
                 if((keyPush & 0x10c20) != 0)
                 {
                     nextTask2 = 3;
                     nextTask3 = 0;
                     setSoftKey(null, null);
                 }
                 break;

             case 3:
                {
                    // The bonus is shipNum * 1000000 / hpMax plus money * 10. For example, 2
                    // ships, hpMax 4 and 300 money add 500000 + 3000.
                    chrOpaOpa.addScore(chrOpaOpa.shipNum * 1000000 / chrOpaOpa.hpMax + chrOpaOpa.money * 10);
                    chrOpaOpa.shipNum = 0;
                    chrOpaOpa.money = 0;
                    stopBgm();

                    gmStage++;
                    // Play resumes at step 1, loading the next stage with the score kept.
                    nextTask1 = 6;
                    nextTask2 = 1;
                    nextTask3 = 0;
                    break;
                }
         }
    }

    public static
    void drawTask1Ending()
    {
        if(repaint)
        {
            drawScoreWindow();
            drawItemWindow();
            repaint = false;
        }

        // draw map
        gcFrame.translate(0, 40);
        gcFrame.setClip(0, 0, 240, 200);

        switch(thisTask2)
        {
            case 0:
                gcFrame.drawImage(Map.imgBackground[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                gcFrame.drawImage(Map.imgBaseBoss[9], 94 * 4 - thisTask3 * (1 * 4), 100, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 1:
                gcFrame.drawImage(Map.imgBackground[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                gcFrame.drawImage(Map.imgBaseBoss[9], 120, 100, Graphics.VCENTER | Graphics.HCENTER);

                if(mcrIsBetween(16, thisTask3, 31))
                {
                    GraphicsUtil.drawRegion(gcFrame.gc, Map.imgBaseBoss[10], 0, 16 * ((thisTask3 - 16) / 4), 24, 16, GU_TRANS_NONE, 100, 79, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;

            case 2:
            {
                gcFrame.drawImage(Map.imgBackground[0], 0, 0, Graphics.TOP | Graphics.LEFT);

                String[] ending = {" rOPA-OPA (THE PLAYER)", "HAS NOW DESTROYED THE",  "INVADING ARMY AND",
                                   "RESTORED PEACE TO THE", "y\"FANTASY ZONE\"n.HOWEVER,", "HE HAS MIXED EMOTIONS",
                                   "BECAUSE HIS LONG LOST", "FATHER WAS THE CHIEF OF", "THE ENEMY FORCES.ONE ",
                                   "BURNING QUESTION THAT ", "WILL REMAIN WITH HIM ", "UNTIL HIS DYING DAYS++++",
                                   "g \"WAS MY VICTORY REALLY", "gWORTH THE PRICE I HAD", "gTO PAY ? \"" };
                // The text rises 8 pixels every 20 frames. Line i sits at 140 - y + 16i and is
                // drawn only while it lies between 0 and 140.
                int y = 8 * ((thisTask3 & 0x7ff) / 20);

                // scroll the ending text
                for(int i = 15 - 1; i >= 0; i--)
                {
                    int sy = 140 - y + i * 16;
                    if (sy > 0 && sy < 140)
                    {
                        drawEnglish(0, ending[i], 12, sy);
                    }
                }

                GraphicsUtil.drawRegionFast(gcFrame.gc, FantasyZone.imgSystem[17], 0, 0, 39 * 3, 10 * 3, 120, 178, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            }
        }

        gcFrame.translate(0, -40);
    }

    public static
    void doTask1ScoreUpdate()
    {
        // Inserts the final score into the table, resets score, money and stage, saves, and
        // returns to the title.
        setSoftKey(null, null);
        chrOpaOpa.reinit(true, false);
        // The stage recorded is gmStage after this increment, capped at 99.
        gmStage++;

        // check hi-score
        int i = 0;

        // Finds the first entry the score beats; an equal score does not displace it. Example: the
        // table 500, 300, 200, 100, 50 with score 250 gives index 2 and becomes 500, 300, 250,
        // 200, 100.
        while (i < 5)
        {
            if (chrOpaOpa.score <= gmHiscore[i])
            {
                i++;
                continue;
            }

            for (int j = 4; j > i; j--)
            {
                gmHiscore[j] = gmHiscore[j - 1];
                gmHiscoreStage[j] = gmHiscoreStage[j - 1];
            }

            gmHiscore[i] = chrOpaOpa.score;
            gmHiscoreStage[i] = gmStage >= 99 ? 99 : gmStage;
            break;
        }

        chrOpaOpa.score = 0;
        chrOpaOpa.money = 0;
        gmStage = 0;

        saveConfig();

        nextTask1 = 3;
        nextTask2 = 0;
        nextTask3 = 0;
    }

    // <Menu>
    public static
    void setMenu(final int num, final int first, final boolean isVertical)
    {
        menuMaxNumber = num;
        menuNumber = first;
        isMenuVertical = isVertical;
    }

    public static
    boolean doMenu()
    {
        // enter
        if((keyPush & 0x10c20) != 0)
        {
            // Returns true on fire, with the selection unchanged. Moving back adds max - 1 and the
            // modulo below wraps it, so from 0 in a 5-entry menu the selection becomes 4.
            playSe(1);
            return true;
        }

        // move
        if (isMenuVertical)
        {
            // Vertical menus move with up (0x1004) and down (0x8100); horizontal ones with left
            // (0x2010) and right (0x4040).
            if((keyPush & 0x1004) != 0)
            {
                playSe(0);
                menuNumber += menuMaxNumber - 1;
            }
            if((keyPush & 0x8100) != 0)
            {
                playSe(0);
                menuNumber++;
            }
        }
        else
        {
            if((keyPush & 0x2010) != 0)
            {
                playSe(0);
                menuNumber += menuMaxNumber - 1;
            }
            if((keyPush & 0x4040) != 0)
            {
                playSe(0);
                menuNumber++;
            }
        }

        menuNumber %= menuMaxNumber;

        return false;
    }

    // <Static Inline Method>
    public static
    int stageFileNumber(final int id)
    {
        // Example: id 3 gives file number 103.
        return (100 + id);
    }

    // <Image>
    public static
    SpriteImage loadSpriteImage(final byte[] buf)
    {
        // Returns null if the buffer cannot be turned into a sprite image.
        try
        {
            return (new SpriteImage(buf));
        }
        catch(Exception e)
        {
            return null;
        }
    }

    // <Sound>
    public static
    void resumeBgm()
    {
        // Bgm
        if(!(FantasyZone.soundFlag))
        {
            // Restarts the current tune from the beginning, looping without end. It does nothing
            // while sound is off or no tune is current.
            return;
        }

        if(FantasyZone.m_iCurrentNo < 0 || FantasyZone.m_Bgm[FantasyZone.m_iCurrentNo] == null)
        {
            return;
        }

        try
        {
            FantasyZone.m_Bgm[FantasyZone.m_iCurrentNo].setMediaTime(0);
            FantasyZone.m_Bgm[FantasyZone.m_iCurrentNo].setLoopCount(-1);
            FantasyZone.m_Bgm[FantasyZone.m_iCurrentNo].start();
        }
        catch(MediaException pe)
        {
            System.out.println("sound error in resuemeBgm()");
        }

    }

    public static
    void pauseBgm()
    {
        // Bgm
        if(!(FantasyZone.soundFlag))
        {
            return;
        }

        // Stops the current tune but keeps m_iCurrentNo, so resumeBgm can start it again.
        if(FantasyZone.m_iCurrentNo < 0 || FantasyZone.m_Bgm[FantasyZone.m_iCurrentNo] == null)
        {
            return;
        }

        try
        {
            FantasyZone.m_Bgm[FantasyZone.m_iCurrentNo].stop();
        }
        catch(MediaException pe)
        {
            System.out.println("sound error in pauseBgm()");
        }

    }

    public static
    void playSe(final int SeNo)
    {
        if(!(FantasyZone.soundFlag) || FantasyZone.m_Se[SeNo] == null)
        {
            return;
        }

        try
        {
            // A running effect is stopped first, which also lets its loop count be set, since
            // MMAPI players refuse that while started. It then restarts from the beginning and
            // plays once.
            if(FantasyZone.m_Se[SeNo].getState() == Player.STARTED)
            {
                FantasyZone.m_Se[SeNo].stop();
            }

            FantasyZone.m_Se[SeNo].setMediaTime(0);
            FantasyZone.m_Se[SeNo].setLoopCount(1);
            FantasyZone.m_Se[SeNo].start();
        }
        catch(MediaException pe)
        {
            System.out.println("sound error in playBgm()");
        }
    }

    public static
    void playBgm(final int BgmNo)
    {
        try
        {
            // Requesting the current tune does nothing. The new number is recorded even when sound
            // is off, so turning sound on later resumes it through resumeBgm.
            if(BgmNo == FantasyZone.m_iCurrentNo)
            {
                return;
            }

            if(FantasyZone.m_iCurrentNo >= 0 && FantasyZone.m_Bgm[FantasyZone.m_iCurrentNo] != null)
            {
                FantasyZone.m_Bgm[FantasyZone.m_iCurrentNo].stop();
            }
            FantasyZone.m_iCurrentNo = BgmNo;

            if(!(FantasyZone.soundFlag))
            {
                return;
            }
            if(FantasyZone.m_iCurrentNo < 0 || FantasyZone.m_Bgm[BgmNo] == null)
            {
                return;
            }

            FantasyZone.m_Bgm[BgmNo].setMediaTime(0);
            // the victory and game over tunes play once
            if(BgmNo == 10 || BgmNo == 9)
            {
                FantasyZone.m_Bgm[BgmNo].setLoopCount(1);
            }
            else
            {
                FantasyZone.m_Bgm[BgmNo].setLoopCount(-1);
            }

            FantasyZone.m_Bgm[BgmNo].prefetch();

            FantasyZone.m_Bgm[BgmNo].start();
        }
        catch(MediaException pe)
        {
            System.out.println("sound error in playBgm()");
        }
    }

    public static
    void stopBgm()
    {
        // Clearing m_iCurrentNo means a later resumeBgm has nothing to start until playBgm is
        // called again.
        if(FantasyZone.m_iCurrentNo < 0)
        {
            return;
        }

        try
        {
            if(FantasyZone.m_Bgm[FantasyZone.m_iCurrentNo] != null)
            {
                FantasyZone.m_Bgm[FantasyZone.m_iCurrentNo].stop();
            }
            FantasyZone.m_iCurrentNo = -1;
        }
        catch(MediaException pe)
        {
            System.out.println("sound error in stopBgm()");
        }
    }

    // <Keys>
    // Maps key codes to the game's key bit masks
    public final void keyPressed(final int keyCode)
    {
        // Each code sets a mask in both key (held) and keyPushed (seen once by run). 1, 2, 5, 6
        // and 8 are the MIDP game actions up, left, right, down and fire, and 48 to 57 are the
        // digit characters. -1 to -5 share the up, down, left, right and fire masks, while -6 and
        // -7 give the soft key bits 0x20000 and 0x40000. So 2, 4, 6 and 8 move, 5, * and # fire,
        // and 1 toggles sound.
        switch(keyCode)
        {
            case -7:
                key |= 0x40000;
                keyPushed |= 0x40000;
                break;

            case -6:
                key |= 0x20000;
                keyPushed |= 0x20000;
                break;

            case -5:
            case 8:
            case 35:
            case 42:
            case 53:
                key |= 0x10c20;
                keyPushed |= 0x10c20;
                break;

            case -4:
            case 5:
            case 54:
                key |= 0x4040;
                keyPushed |= 0x4040;
                break;

            case -3:
            case 2:
            case 52:
                key |= 0x2010;
                keyPushed |= 0x2010;
                break;

            case -2:
            case 6:
            case 56:
                key |= 0x8100;
                keyPushed |= 0x8100;
                break;

            case -1:
            case 1:
            case 50:
                key |= 0x1004;
                keyPushed |= 0x1004;
                break;

            case 49:
                key |= 2;
                keyPushed |= 2;
                break;

            case 55:
                key |= 0x80;
                keyPushed |= 0x80;
                break;

            case 57:
                key |= 0x200;
                keyPushed |= 0x200;
                break;
        }
    }

    public final void keyReleased(final int keyCode)
    {
        // Clears only the held bits. keyPushed is left for run to consume, so a quick tap still
        // counts for one frame.
        switch(keyCode)
        {
            case -7:
                key &= ~0x40000;
                break;

            case -6:
                key &= ~0x20000;
                break;

            case -5:
            case 8:
            case 35:
            case 42:
            case 53:
                key &= ~0x10c20;
                break;

            case -4:
            case 5:
            case 54:
                key &= ~0x4040;
                break;

            case -3:
            case 2:
            case 52:
                key &= ~0x2010;
                break;

            case -2:
            case 6:
            case 56:
                key &= ~0x8100;
                break;

            case -1:
            case 1:
            case 50:
                key &= ~0x1004;
                break;

            case 49:
                key &= ~2;
                break;

            case 55:
                key &= ~0x80;
                break;

            case 57:
                key &= ~0x200;
                break;
        }
    }

    /**
     * Story lines for the title page, drawn with drawEnglish1: upper case, digits and punctuation
     * are glyphs, and lower-case y, r and n switch to yellow, red and white.
     */
    static String story[] =
    {
        "LONG AGO, FAR AWAY IN",
        "SPACE, THERE EXISTED A",
        "y\"FANTASY ZONE\" nWHERE",
        "A COURAGEOUS HERO ",
        "CALLED rOPA-OPA (THE ",
        "rPLAYER) nFOUGHT IN A ",
        "VALIANT CAUSE TO",
        "RESCUE THE y\"FANTASY ",
        "yZONE\"n FROM ITS ENEMIES.",
        "IN THE SPACE YEAR 1422,",
        "THE INTERPLANETARY",
        "MONETARY SYSTEM ",
        "COLLAPSED,CAUSING ALL ",
        "OF THE PLANETS TO ",
        "BECOME PANIC-STRICKEN.",
        "ACCORDING TO AN ",
        "OFFICIAL INQUIRY MADE  ",
        "BY THE SPACE GUILD, ",
        "SOMEONE IS LEADING THE ",
        "MENON PLANET FORCES, ",
        "USING THEM TO STEAL ",
        "THE FOREIGN CURRENCIES ",
        "OF THE OTHER PLANETS, ",
        "AND WITH THE FUNDS,",
        "CONSTRUCT A HUGE ",
        "FORTRESS IN THE ",
        "y\"FANTASY ZONE\"n. ",
        "TO PUT AN END TO ",
        "THEIR AMBITIOUS PLANS, ",
        "rOPA-OPA nPROMPTLY",
        "TAKES OFF FOR THE",
        "y\"FANTASY ZONE\"n ",
        "WHERE ++++",
    };

}
