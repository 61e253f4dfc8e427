/*
 * Runs a 104-card patience game: the deck order is derived from a game number, the cards are dealt
 * into garrison, gate, wall, bank and eight dump bases, and each suit's ace dump climbs while its
 * king dump falls. Player actions such as drops, double-clicks, bank previews and flips first
 * update the heap fields and record Move entries. Most of them then start a JavaFX Timeline to
 * animate the cards, and when the animation ends it calls checkFill, which refills empty wall and
 * gate slots, or checkAll, which marks movable cards and detects a win or loss. Undo and redo
 * replay the move list and treat moves chained by their prev and next flags as one step. Settings
 * and statistics are kept in one text file and an unfinished game in another; when that second
 * file exists, the next start reloads the game instead of dealing.
 */
package application;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.util.Duration;

/**
 * Holds every heap of the board as mutable fields. The Timeline handlers near the end move cards
 * on screen after these fields have already changed, so the lists describe the logical board even
 * while an animation is still running.
 */
public class Game {
    // Fort Island game.

    MainPane M;
    /**
     * Assigned outside the constructor. initGame, setDealCards and loadGame all read its
     * coordinates, so it must be set before a game is started or loaded.
     */
    BoardPane B;
    Texts T;
    final static String VERSION = "1.5", DATE = "Dec 2024";

    /**
     * game_state becomes PLAYING when the deal animation or the restart animation finishes, and
     * checkAll turns it into WIN or LOSS. checkAll returns at once in any other state, so no
     * marking or end test happens during dealing.
     */
    final static int NOT_STARTED = 0, PLAYING = 1, LOSS = 2, WIN = 3, QUIT = 4, GAMEOVER = 9;
    int game_state = NOT_STARTED;

    // card suits
    final static char NOSUIT = '-';
    /**
     * The position of a suit in cardsuit is its suit index. That index orders the face images in
     * fronts, and dump i of dumpA, dumpK, lastdvA and lastdvK holds the suit with index i.
     */
    final static char HEARTS = 'H', SPADES = 'S', CLUBS = 'C', DIAMONDS = 'D';

    // game parameter file
    final static String cfgFileName = "Fort.cfg";
    /**
     * The game file doubles as a flag: checkSaved sets restart only when it exists, and loadGame
     * deletes it after a full read so the next start deals a fresh game.
     */
    final static String gameFileName = "Fort.game";

    // deck and card data
    char[] cardsuit = {HEARTS, SPADES, CLUBS, DIAMONDS};
    /**
     * Two-digit values joined to a suit letter form the image names, so the heart ace loads
     * H01.png and the club king loads C13.png from the deck folder.
     */
    String[] cardvalue = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13"};

    public String deckName = "deck_01";
    public String backName = "B12";
    /**
     * Filled suit by suit in cardsuit order with 13 values each, so an image sits at suit index *
     * 13 + value - 1; for example, spades (index 1) value 5 is entry 17.
     */
    ArrayList<Image> fronts = new ArrayList<>();
    Image backside;

    // card data
    ArrayList<Card> origdeck = new ArrayList<>();  // original deck of 104 cards
    /**
     * Deal order: positions 0-20 go to the garrison, 21-24 to the gate, 25-32 to the wall, 33-95
     * to the bank and 96-103 to the dump bases, and setDealCards and dealTiming both rely on these
     * ranges. Cards are elsewhere looked up by number through origdeck.get, so each card's nr must
     * equal its index in origdeck.
     */
    ArrayList<Card> deck = new ArrayList<>();    // dealt deck of 104 cards
    /**
     * The last element is the top card; previewCard takes it from there and flipBank refills the
     * list.
     */
    ArrayList<Card> bank = new ArrayList<>();    // bank cards
    /**
     * The last element is the visible top card. All preview cards share one position, and the
     * newest is brought to the front.
     */
    ArrayList<Card> preview = new ArrayList<>(); // preview cards
    /**
     * A null slot is an empty place that checkFill refills. Slots 0-3 form the first column and
     * 4-7 a second column shifted by walldX, with the row given by index % 4.
     */
    Card wall[] = new Card[8];      // wall cards - maximum 8
    /**
     * A null slot is refilled from the garrison by checkFill. Slots 0 and 1 lie in the first
     * column and 2 and 3 are shifted by gatedX, with the row given by index % 2.
     */
    Card gate[] = new Card[4];      // top level cards - 1 per suit max 4
    /**
     * Only the last card is ever taken, to refill the gate. Garrison cards stay unmovable and
     * alternate between two columns by index parity.
     */
    ArrayList<Card> garrison = new ArrayList<>();// base garrison
    /**
     * Indexed by suit index. Each list starts with the base card dealt there, and its top value is
     * mirrored in lastdvA so a drop test need not read the list.
     */
    ArrayList<ArrayList<Card>> dumpA = new ArrayList<>(); // 4 dumps for aces
    /**
     * Same layout for king dumps, with the top value mirrored in lastdvK.
     */
    ArrayList<ArrayList<Card>> dumpK = new ArrayList<>(); // 4 dumps for kings

    // timer data
    Timeline dealTimer;
    Timeline restartTimer;
    Timeline flipTimer;
    Timeline eTimer;
    Timeline moveTimer;
    Timeline mTimer;
    Timeline dumpTimer;
    Timeline goTimer;

    // deal (timing)
    Card dCard;
    /**
     * dealSw selects the deal phase (1 garrison, 2 gate, 3 wall, 4 bank, 5 dumps) and reaches 6
     * when the deal is over. dealCtr counts the 20 animation steps left in the current phase.
     */
    int dealSw;
    int dealCtr;

    // number generators for game number
    Random mygenerator = new Random(System.currentTimeMillis());
    Random generator = new Random();
    Random rn = new Random(System.nanoTime());

    // game
    int gamenr;
    /**
     * Set by checkSaved and read by loadGame, so checkSaved must run before a restart is loaded.
     */
    File gameFile;
    /**
     * True while a saved game is being restored. initGame then loads instead of dealing,
     * shuffleDeck keeps the loaded gamenr, and restoreFix clears the flag once the cards are in
     * place.
     */
    boolean restart = false;
    int mlSize;
    /**
     * The move position stored in the saved file. Replaying the saved moves through addMove pushes
     * moveNr to the end of the list, so restoreFix copies this value back afterwards, which leaves
     * any moves past it redoable.
     */
    int smoveNr;

    // config
    int lang = 0;
    boolean markSw = true;
    boolean dumpSw = false;  // auto-dump option
    /**
     * Number of times the previewed cards may be turned back into the bank. flipBank counts flips,
     * and previewCard shows the flip button only while flips is below this value.
     */
    int maxFlips = 2;
    float volume = -20;
    boolean soundSw = true;
    boolean resizeSw = true;

    // Win/Loss data
    int lastScore = 0, highScore = 0;
    int wins = 0, losses = 0;
    /**
     * currStreak is signed: +n means n wins in a row and -n means n losses in a row. winStreak and
     * lossStreak keep the largest lengths seen.
     */
    int winStreak = 0, lossStreak = 0, currStreak = 0;
    /**
     * Holds one character per finished game, '1' for a win and '0' for a loss; recordState trims
     * it from the front.
     */
    String wlTrend = "";

    /**
     * Base of the score formula in updateScore.
     */
    int startScore = 1000;
    boolean newHigh;

    // save game data
    int cardsLeft, flips, score, elapsedTime;
    /**
     * Value of the top card on each dump, by suit index. An ace dump accepts value + 1 and a king
     * dump value - 1; for example, an ace dump showing 4 takes a 5 of that suit, and a king dump
     * showing 10 takes a 9.
     */
    int[] lastdvA = new int[4], lastdvK = new int[4];  // last values on dumps

    // deck/background
    int bgnr = -1;
    /**
     * readConfig loads the saved background number into newbgnr, while writeConfig saves bgnr.
     */
    int newbgnr = 31;

    // drag/drop
    Card dragCard;
    char dragHeap;
    /**
     * Cards already moved onto a dump in the data but still drawn at their old place. dumpTiming
     * takes them from the front one by one and slides each to its target.
     */
    ArrayList<Card> toDump = new ArrayList<>();
    /**
     * Steps left for the card dumpTiming is sliding; 0 means the next queued card is picked on the
     * next tick.
     */
    int dumpCount;
    int stepMax;
    /**
     * dpX/dpY is the slide target and ddistX/ddistY the full distance from the start; both are set
     * when dumpTiming picks a card.
     */
    double dpX, dpY;
    double ddistX, ddistY;

    // move data (timing)
    int mCount;
    /**
     * mCard and mCount are shared by restartTiming, flipTiming, moveCollTiming and moveTiming. A
     * null mCard tells flipTiming and moveTiming to take the next card from cardsToMove, and
     * mCount is its step counter, so two of these timers must not run at once.
     */
    Card mCard;
    double mpX, mpY;
    /**
     * Cards whose logical heap is already set but which still need to be animated to tX/tY.
     * loadGame, checkFill, previewCard and flipBank fill it, and the timers empty it.
     */
    ArrayList<Card> cardsToMove = new ArrayList<>();
    /**
     * When this is 1, moveTiming calls checkAll after the last queued card has landed and then
     * resets it to 0.
     */
    int moveSw = 0;
    boolean spreadSw = false;

    // sound data
    SoundPlayer sound;
    Thread sthread;
    /**
     * Indexes into sTypes that are passed to the sound player; for example, S_DUMP (4) selects
     * "dump".
     */
    static final int S_TEST = 0, S_SHUFFLE = 1, S_DEAL = 2, S_CARD = 3, S_DUMP = 4,
            S_ATTENTION = 5, S_WIN = 6, S_LOSS = 7, S_LOSSMORE = 8, S_LOAD = 9;
    final String[] sTypes = new String[]{"T", "S", "D", "C", "dump", "A", "W", "L0", "LM", "load"};

// move data
    ArrayList<Move> moveList = new ArrayList<>();
    /**
     * Index in moveList of the last applied move, or -1 before the first. Entries after it are
     * moves that were undone but stay redoable until addMove records a new one.
     */
    int moveNr;
    /**
     * The Move constructor sets this move's next flag when a level 2 move follows, which chains
     * compound moves. It must therefore hold the previous move whenever a level 2 move is added.
     */
    Move lastMove;
    /**
     * Move position that returnMark goes back to, with -1 meaning none. It is saved and restored
     * with the game.
     */
    int markNr;

    /**
     * The order of steps matters: readConfig must run before T.setLang and the image loads,
     * because it supplies lang, deckName and backName.
     */
    public Game(MainPane m) {
        M = m;
        T = M.T;

// handle shutdown (X close etc).
        Runtime.getRuntime().addShutdownHook(new Thread() {
            // Runs on the shutdown hook thread when the JVM exits normally, so the config is
            // written on every such exit.
            public void run() {
                endCleanup();
            }
        });

// timeline nodes - play and stop happen in individual methods
        dealTimer = new Timeline(new KeyFrame(Duration.millis(20), dealTiming));
        // Every timer repeats indefinitely until its handler stops it. The deal, restart,
        // move-collection and dump handlers pause their timer at the start of a tick and play it
        // again at the end, so a slow tick is never overlapped by the next one.
        dealTimer.setCycleCount(Timeline.INDEFINITE);
        restartTimer = new Timeline(new KeyFrame(Duration.millis(60), restartTiming));
        restartTimer.setCycleCount(Timeline.INDEFINITE);
        // Waits 700 ms before the first restart frame.
        restartTimer.setDelay(Duration.millis(700));
        flipTimer = new Timeline(new KeyFrame(Duration.millis(5), flipTiming));
        flipTimer.setCycleCount(Timeline.INDEFINITE);
        eTimer = new Timeline(new KeyFrame(Duration.millis(1000), elapsedTiming));
        eTimer.setCycleCount(Timeline.INDEFINITE);
        moveTimer = new Timeline(new KeyFrame(Duration.millis(60), moveCollTiming));
        moveTimer.setCycleCount(Timeline.INDEFINITE);
        mTimer = new Timeline(new KeyFrame(Duration.millis(40), moveTiming));
        mTimer.setCycleCount(Timeline.INDEFINITE);
        dumpTimer = new Timeline(new KeyFrame(Duration.millis(20), dumpTiming));
        dumpTimer.setCycleCount(Timeline.INDEFINITE);
        goTimer = new Timeline(new KeyFrame(Duration.millis(300), gameoverTiming));
        goTimer.setCycleCount(Timeline.INDEFINITE);

// set up dumps
        for (int i = 0; i < 4; i++) {
            // Creates one empty ace list and one empty king list per suit index. The heaps are
            // refilled for each game, but the lists themselves are never replaced.
            ArrayList<Card> al = new ArrayList<Card>();
            dumpA.add(al);
            al = new ArrayList<Card>();
            dumpK.add(al);
        }

// *** start main init ***
        readConfig();

        // lang comes from readConfig, or stays 0 when no config file exists.
        T.setLang(lang);
        loadCardImages();
        loadBackImage();

// sound
        sound = new SoundPlayer(M.slib, sTypes);
    }

    public void loadCardImages() {
// load card faces
        String filename, dirname = "file:" + M.cDir + "res/";
        // Cleared first so that a reload after a deck change replaces the 52 images instead of
        // appending to them.
        fronts.clear();

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 13; j++) {
                // Built as a file URL under res/<deckName>/, so the default deck's spade 5 comes
                // from res/deck_01/S05.png below M.cDir.
                filename = dirname + deckName + "/" + cardsuit[i] + cardvalue[j] + ".png";
                Image icon = new Image(filename);
                fronts.add(icon);
            }
        }
    }

    public void loadBackImage() {
// load card backside
        String filename = "file:" + M.cDir + "res/backs/" + backName + ".png";
        // Must be called again whenever backName changes; the image comes from
        // res/backs/<backName>.png.
        backside = new Image(filename);
    }

// *** start file functions ***
    public void readConfig() {
// read all config data including the W-L trend
        String line;
        String[] larr;
        int len;
        BufferedReader in;

        try {
            in = new BufferedReader(new FileReader(M.cDir + cfgFileName));
        } catch (FileNotFoundException ex1) {
            return;  // if no cfg data available we use the defaults
        }
        try {
            // Lines must come in the order writeConfig writes them. A missing file keeps every
            // default, and an IOException or a missing or non-numeric line keeps whatever was
            // read so far.
            lang = Integer.parseInt(in.readLine());
            line = in.readLine();
            // A score line with any field count other than seven leaves all seven statistics at
            // their defaults, and reading continues.
            larr = line.split(";");
            len = larr.length;
            if (len == 7) {
                lastScore = Integer.parseInt(larr[0]);
                highScore = Integer.parseInt(larr[1]);
                wins = Integer.parseInt(larr[2]);
                losses = Integer.parseInt(larr[3]);
                winStreak = Integer.parseInt(larr[4]);
                lossStreak = Integer.parseInt(larr[5]);
                currStreak = Integer.parseInt(larr[6]);
            }
            // Boolean.parseBoolean yields false for any text other than true, so a damaged flag
            // line turns that option off instead of stopping the read.
            soundSw = Boolean.parseBoolean(in.readLine());
            volume = Float.parseFloat(in.readLine());
            // The saved background goes into newbgnr, not bgnr.
            newbgnr = Integer.parseInt(in.readLine());
            deckName = in.readLine();
            backName = in.readLine();
            markSw = Boolean.parseBoolean(in.readLine());
            dumpSw = Boolean.parseBoolean(in.readLine());
            resizeSw = Boolean.parseBoolean(in.readLine());
            maxFlips = Integer.parseInt(in.readLine());
            line = in.readLine();
            larr = line.split(";");
            // The window position is taken only when the line holds exactly x;y.
            if (larr.length == 2) {
                M.wPos.x = Integer.parseInt(larr[0]);
                M.wPos.y = Integer.parseInt(larr[1]);
            }
            line = in.readLine();
            larr = line.split(";");
            len = larr.length;
            // This line repeats resizeSw after the single resize line above, so when it parses it
            // overrides that value. M.sceneW and M.sceneH are read as integers.
            if (len == 3) {
                resizeSw = Boolean.parseBoolean(larr[0]);
                M.sceneW = Integer.parseInt(larr[1]);
                M.sceneH = Integer.parseInt(larr[2]);
            }
// W-L trend as binary data (for each game 0=loss 1=won)
            wlTrend = in.readLine();
            in.close();
        } catch (IOException | NumberFormatException | NullPointerException e1) {
        }
    }

    /**
     * Rewrites the whole config file in the line order readConfig expects, after copying the
     * current window position from the stage. Any IOException is ignored, so a failed write shows
     * no message.
     */
    public void writeConfig() {
        PrintWriter out;
        File sf;
        String line;

        sf = new File(M.cDir + Game.cfgFileName);
        M.wPos.x = (int) M.stage.getX(); // save window pos.
        M.wPos.y = (int) M.stage.getY();

        try {
            out = new PrintWriter(new FileWriter(sf));
            out.println(Integer.toString(lang));
            out.println(String.format("%d;%d;%d;%d;%d;%d;%d", lastScore, highScore, wins, losses, winStreak, lossStreak, currStreak));
            out.println(Boolean.toString(soundSw));
            out.println(Float.toString(volume));
            // Writes bgnr, which readConfig reads back into newbgnr.
            out.println(Integer.toString(bgnr));
            out.println(deckName);
            out.println(backName);
            out.println(Boolean.toString(markSw));
            out.println(Boolean.toString(dumpSw));
            out.println(Boolean.toString(resizeSw));
            out.println(Integer.toString(maxFlips));
            out.println(M.wPos.x + ";" + M.wPos.y);
            // %.0f writes the scene size without decimals so that readConfig can parse it with
            // Integer.parseInt; for example, 1280.0 is written as 1280.
            line = String.format("%s;%.0f;%.0f", Boolean.toString(resizeSw), M.sceneW, M.sceneH);
            out.println(line);
            out.println(wlTrend);
            out.close();
        } catch (IOException ex) {
        }
    }

// check for saved game
    public void checkSaved() {
        // Only ever sets restart to true; it never clears it.
        gameFile = new File(M.cDir + Game.gameFileName);
        if (gameFile.exists()) {
            restart = true;
        }
    }

    /**
     * Expects origdeck and B to be ready and moveNr to be -1, as initGame leaves them. The file
     * holds six header numbers, thirteen heap lines, the saved moveNr and markNr, and then one
     * move per line up to the end of the file. Each card is put into its heap with a target
     * position and queued in cardsToMove, and restartTiming later slides the cards there.
     */
    public void loadGame() {
// load saved game data from the game file then delete this file
        BufferedReader in = null;
        String line;
        int size, ix, cnr, lnr, si, fix, tix, level;
        char fh, th;
        String[] parms;
        Card card;

        M.showMessage(T.get(20));

        try {
            in = new BufferedReader(new FileReader(gameFile));

            gamenr = Integer.parseInt(in.readLine());
            score = Integer.parseInt(in.readLine());
            flips = Integer.parseInt(in.readLine());
            cardsLeft = Integer.parseInt(in.readLine());
            elapsedTime = Integer.parseInt(in.readLine());
            // Read so that the following lines line up; the move list itself is rebuilt from the
            // move lines.
            mlSize = Integer.parseInt(in.readLine());

// read the heaps and restore positions
            lnr = 7;
            // lnr runs from 7 to 19, reading exactly 13 heap lines in the order saveGame writes
            // them: B, P, W, T, G, four DA and four DK. An unknown tag is skipped but still uses
            // one of the 13 reads.
            do {
                line = in.readLine();
                parms = line.split(";");
                size = parms.length;
                switch (parms[0]) {
                    case "B":       // bank
                        // A line holding only the tag is an empty heap.
                        if (size == 1) {
                            break;
                        }
                        for (int i = 1; i < size; i++) {
                            cnr = Integer.parseInt(parms[i]);
                            card = origdeck.get(cnr);
                            card.heap = 'B';
                            card.tX = B.bankX;
                            card.tY = B.bankY;
                            // Bank cards are turned face down; the cards of every other heap are
                            // turned face up.
                            card.turn(false, true);
                            card.moveable = true;
                            card.setCursor(M.hand);
                            card.toFront();
                            bank.add(card);
                            cardsToMove.add(card);
                        }
                        break;
                    case "P":       // preview
                        if (size == 1) {
                            break;
                        }
                        for (int i = 1; i < size; i++) {
                            cnr = Integer.parseInt(parms[i]);
                            card = origdeck.get(cnr);
                            card.heap = 'P';
                            card.tX = B.bankX;
                            card.tY = B.prevY;
                            card.turn(true, true);
                            card.toFront();
                            preview.add(card);
                            cardsToMove.add(card);
                        }
                        break;
                    case "W":   // wall
                        // The wall line always carries eight numbers, with -1 marking an empty
                        // slot. Line items 5-8 (indices 4-7) go to the second column.
                        for (int i = 1; i < 9; i++) {
                            ix = i - 1;
                            cnr = Integer.parseInt(parms[i]);
                            if (cnr == -1) {
                                wall[ix] = null;
                                continue;
                            }
                            card = origdeck.get(cnr);
                            card.heap = 'W';
                            card.ix = ix;
                            card.tX = B.wallX;
                            if (i > 4) {
                                card.tX += B.walldX;
                            }
                            card.tY = B.cardY;
                            card.tY += ix % 4 * B.walldY;
                            card.turn(true, true);
                            card.toFront();
                            wall[ix] = card;
                            cardsToMove.add(card);
                        }
                        break;
                    case "T":       // gate
                        for (int i = 1; i < 5; i++) {
                            ix = i - 1;
                            cnr = Integer.parseInt(parms[i]);
                            if (cnr == -1) {
                                gate[ix] = null;
                                continue;
                            }
                            card = origdeck.get(cnr);
                            card.heap = 'T';
                            card.ix = ix;
                            card.tX = B.gateX;
                            if (ix > 1) {
                                card.tX += B.gatedX;
                            }
                            card.tY = B.gateY;
                            card.tY += ix % 2 * B.gatedY;
                            card.turn(true, true);
                            card.toFront();
                            gate[ix] = card;
                            cardsToMove.add(card);
                        }
                        break;
                    case "G":       // garrison
                        if (size == 1) {
                            break;
                        }
                        for (int i = 1; i < size; i++) {
                            ix = i - 1;
                            cnr = Integer.parseInt(parms[i]);
                            card = origdeck.get(cnr);
                            card.heap = 'G';
                            card.moveable = false;
                            card.setCursor(M.nohand);
                            card.tX = B.garrX;
                            // Odd indices go to the right column, so index 0 is left, 1 right and
                            // 2 left. Each card sits one garrdY lower than the last, so index 3 is
                            // at cardY + 3 * garrdY.
                            if (ix % 2 > 0) {
                                card.tX += B.garrdX;
                            }
                            card.tY = ix * B.garrdY + B.cardY;
                            card.turn(true, true);
                            card.toFront();
                            garrison.add(card);
                            cardsToMove.add(card);
                        }
                        break;
                    case "DA":       // dumps A
                        // parms[1] is the suit index of the dump and the rest are its cards from
                        // bottom to top, so lastdvA ends up holding the value of the last, topmost
                        // card.
                        si = Integer.parseInt(parms[1]);
                        for (int i = 2; i < size; i++) {
                            cnr = Integer.parseInt(parms[i]);
                            card = origdeck.get(cnr);
                            // ix 0 marks an ace dump and 1 a king dump, as in setDealCards.
                            card.ix = 0;
                            ArrayList<Card> al = dumpA.get(si);
                            card.heap = 'D';
                            card.tX = B.dumpX;
                            card.tY = si * B.walldY + B.cardY;
                            lastdvA[si] = card.value;
                            card.turn(true, true);
                            card.toFront();
                            al.add(card);
                            cardsToMove.add(card);
                        }
                        break;
                    case "DK":      // dumps K
                        si = Integer.parseInt(parms[1]);
                        for (int i = 2; i < size; i++) {
                            cnr = Integer.parseInt(parms[i]);
                            card = origdeck.get(cnr);
                            card.ix = 1;
                            ArrayList<Card> al = dumpK.get(si);
                            card.heap = 'D';
                            card.tX = B.dumpX + B.dumpdX;
                            card.tY = si * B.walldY + B.cardY;
                            lastdvK[si] = card.value;
                            card.turn(true, true);
                            card.toFront();
                            al.add(card);
                            cardsToMove.add(card);
                        }
                        break;
                }
            } while (++lnr < 20);

// read the move list
            smoveNr = Integer.parseInt(in.readLine());
            markNr = Integer.parseInt(in.readLine());
            while (true) {
                line = in.readLine();
                if (line == null) {
                    break;
                }
                parms = line.split(";");
                fh = parms[0].charAt(0);
                th = parms[1].charAt(0);
                fix = Integer.parseInt(parms[2]);
                tix = Integer.parseInt(parms[3]);
                cnr = Integer.parseInt(parms[4]);
                level = Integer.parseInt(parms[5]);
                // Level 2 entries set prev on the new move and next on the previous one, which
                // restores compound moves exactly as saveGame encoded them.
                lastMove = addMove(fh, th, fix, tix, cnr, level);
            }

            // Deleting the file right after a full read means checkSaved will not find it on the
            // next start, so a new game is dealt instead of this one being reloaded.
            in.close();

// essential to allow a new game!
            gameFile.delete();

            in = null;
        } catch (IOException ex) {
            M.showMessage("Cannot read saved game file!");
        }
    }

    /**
     * Writes the format loadGame reads. It empties bank, preview, garrison, all dumps and moveList
     * while writing and leaves only wall and gate in place, so the game in memory cannot go on
     * afterwards. Any IOException is ignored.
     */
    public void saveGame() {
        PrintWriter out;
        File gameFile;
        String line;
        Card card;

        try {
            gameFile = new File(M.cDir + Game.gameFileName);
            out = new PrintWriter(new FileWriter(gameFile));
            out.println(gamenr);
            out.println(score);
            out.println(flips);
            out.println(cardsLeft);
            out.println(elapsedTime);
            // Read back by loadGame as mlSize.
            out.println(moveList.size());

// output the heaps
            line = "B";  // bank
            // Cards are written bottom first, so after loading the last number is again the top
            // card.
            while (bank.size() > 0) {
                card = bank.remove(0);
                line = line + ";" + card.nr;
            }
            out.println(line);
            line = "P";  // previews
            while (preview.size() > 0) {
                card = preview.remove(0);
                line = line + ";" + card.nr;
            }
            out.println(line);
            line = "W";  // wall
            for (int i = 0; i < 8; i++) {
                card = wall[i];
                if (card == null) {
                    line = line + ";-1";
                } else {
                    line = line + ";" + card.nr;
                }
            }
            out.println(line);
            line = "T";  // gate
            for (int i = 0; i < 4; i++) {
                card = gate[i];
                if (card == null) {
                    line = line + ";-1";
                } else {
                    line = line + ";" + card.nr;
                }
            }
            out.println(line);
            line = "G";  // garrison
            while (garrison.size() > 0) {
                card = garrison.remove(0);
                line = line + ";" + card.nr;
            }
            out.println(line);
            for (int dump = 0; dump < 4; dump++) {  // Ace dumps
                line = "DA;" + dump;
                ArrayList<Card> al = dumpA.get(dump);
                while (al.size() > 0) {
                    card = al.remove(0);
                    line = line + ";" + card.nr;
                }
                out.println(line);
            }
            for (int dump = 0; dump < 4; dump++) {  // King dumps
                line = "DK;" + dump;
                ArrayList<Card> al = dumpK.get(dump);
                while (al.size() > 0) {
                    card = al.remove(0);
                    line = line + ";" + card.nr;
                }
                out.println(line);
            }

// move list save
            out.println(moveNr);  // move number level
            out.println(markNr);  // replay return position

            Move m;
            int level;
            while (moveList.size() > 0) {
                m = moveList.remove(0);
                // A move that belongs to the one before it is saved as level 2, which addMove in
                // loadGame turns back into prev and the previous move's next flag. For example, a
                // drop followed by two refills is saved as 1, 2, 2.
                if (m.prev) {
                    level = 2;
                } else {
                    level = 1;
                }
                line = String.format("%c;%c;%d;%d;%d;%d", m.fromHeap, m.toHeap, m.fromIx, m.toIx, m.cnr, level);
                out.println(line);
            }
            out.close();
        } catch (IOException ex) {
        }
    }

// *** end file functions ***
    public void initGame() {
// initialize everything after loading the deck
        moveList.clear();
        // Resets the move history before a deal or load. loadGame relies on moveNr being -1 so
        // that its replayed moves are numbered from 0.
        lastMove = null;
        moveNr = -1;
        markNr = -1;
        // Counts every card not on a dump. The deal later subtracts the eight base cards, and
        // loadGame overwrites the value.
        cardsLeft = 104;
        flips = 0;
        B.boardInit();
        // For a restart, loadGame must run before shuffleDeck so that the shuffle uses the saved
        // gamenr. setDealCards is skipped because loadGame has already placed every card, and
        // mCount 20 is the number of steps restartTiming uses.
        if (restart) {
            loadGame();
            shuffleDeck();
            updateScore();
            mCard = null;
            mCount = 20;
            restartTimer.play();
        } else {
            shuffleDeck();
            // setDealCards only sets heaps and targets; dealTimer then moves the cards phase by
            // phase, starting at phase 1 with 20 steps.
            setDealCards();
            dealSw = 1;
            dealCtr = 20;
            dealTimer.play();
        }
        // As in previewCard, the flip button shows only with the bank empty and a flip left.
        B.bankFlip.setVisible(bank.size() == 0 && flips < maxFlips);
        playSound(S_SHUFFLE, false);
    }

    /**
     * Makes the deck reproducible from gamenr. A new game first draws a number from a time seed,
     * and then the generator is reseeded with gamenr itself, so the same number gives the same
     * shuffle of the same origdeck.
     */
    public void shuffleDeck() {
// make a shuffled deck for new game
        Card card;
        Card[] aces = new Card[4];
        Card[] kings = new Card[4];
        int i, si;

        deck.clear();

        if (!restart) {
            mygenerator.setSeed(System.currentTimeMillis());
            // gamenr lies between 0 and 99999998.
            gamenr = mygenerator.nextInt(99999999);
        }
        mygenerator.setSeed(gamenr);

// collect one Ace and one King per suit first and keep them out of the deck
        for (i = 0; i < 104; i++) {
            // The first ace and the first king found for each suit are set aside, and a second ace
            // or king of a suit falls through into the shuffled cards. origdeck must contain an
            // ace and a king of every suit, or a null is appended below.
            card = origdeck.get(i);
            if (card.value == 1) {
                si = card.si;
                if (aces[si] == null) {
                    aces[si] = card;
                    continue;
                }
            }
            if (card.value == 13) {
                si = card.si;
                if (kings[si] == null) {
                    kings[si] = card;
                    continue;
                }
            }
            deck.add(card);
        }

// shuffle the cards which are left
        Collections.shuffle(deck, mygenerator);

// now add the Aces and Kings at the end of the deck
        for (i = 0; i < 4; i++) {
            // Aces land at positions 96-99 and kings at 100-103 in suit index order, and
            // setDealCards turns them into the base of dumpA[i] and dumpK[i]. Every dump therefore
            // starts with the right suit, its ace dump climbing from 1 and its king dump falling
            // from 13.
            deck.add(aces[i]);
        }
        for (i = 0; i < 4; i++) {
            deck.add(kings[i]);
        }
        M.scorePanel.gamenr.setText(Integer.toString(gamenr));
    }

    /**
     * Walks the deck from position 0 and gives each card its heap, slot index and target position
     * in deal order, 21 + 4 + 8 + 63 + 4 + 4 = 104 cards. Nothing moves yet, because dealTiming
     * does that. Only bank and dump cards are made moveable.
     */
    public void setDealCards() {
// put the deck positions for the dealt cards
        Card card;
        int n = 0;
        for (int i = 0; i < 21; i++) {  // garrison (21 cards)
            card = deck.get(n);
            garrison.add(card);
            card.heap = 'G';
            card.ix = i;
            card.tX = B.garrX;
            if (i % 2 > 0) {
                card.tX += B.garrdX;
            }
            // Garrison cards step down by garrdY and alternate columns; for example, card 5 sits
            // in the right column at cardY + 5 * garrdY.
            card.tY = i * B.garrdY + B.cardY;
            card.moveable = false;
            card.setCursor(M.nohand);
            card.toFront();
            n++;
        }
        for (int i = 0; i < 4; i++) {  // gate (4 cards)
            card = deck.get(n);
            gate[i] = card;
            card.heap = 'T';
            card.ix = i;
            card.tX = B.gateX;
            if (i > 1) {
                card.tX += B.gatedX;
            }
            // Gate slots 0 and 2 share the upper row, and slots 1 and 3 the lower row.
            card.tY = i % 2 * B.gatedY + B.gateY;
            card.moveable = false;
            card.setCursor(M.nohand);
            card.toFront();
            n++;
        }
        for (int i = 0; i < 8; i++) {  // wall (8 cards)
            card = deck.get(n);
            wall[i] = card;
            card.heap = 'W';
            card.ix = i;
            card.tX = B.wallX;
            if (i > 3) {
                card.tX += B.walldX;
            }
            card.tY = i % 4 * B.walldY + B.cardY;
            card.moveable = false;
            card.setCursor(M.nohand);
            card.toFront();
            n++;
        }
        for (int i = 0; i < 63; i++) {  // bank (63 cards)
            card = deck.get(n);
            bank.add(card);
            card.heap = 'B';
            card.tX = B.bankX;
            card.tY = B.bankY;
            card.moveable = true;
            card.setCursor(M.hand);
            card.toFront();
            n++;
        }
        for (int i = 0; i < 4; i++) {  // ace dumps (4 cards)
            card = deck.get(n);
            ArrayList<Card> al = dumpA.get(i);
            al.add(card);
            card.heap = 'D';
            card.ix = 0;  // 0 means ace dump
            card.tX = B.dumpX;
            card.tY = B.cardY;
            card.tY += i * B.walldY;
            card.moveable = true;
            card.setCursor(M.hand);
            card.toFront();
            n++;
        }
        for (int i = 0; i < 4; i++) {  // king dumps (4 cards)
            card = deck.get(n);
            ArrayList<Card> al = dumpK.get(i);
            al.add(card);
            card.heap = 'D';
            card.ix = 1;  // 1 means king dump
            card.tX = B.dumpX + B.dumpdX;
            card.tY = B.cardY;
            card.tY += i * B.walldY;
            card.moveable = true;
            card.setCursor(M.hand);
            card.toFront();
            n++;
        }
    }

// add and remove cards from stacks
    public void cardToBank(Card c) {
// put card to bank (used by undo/redo)
        bank.add(c);
        // The cardTo helpers place a card at once with relocate, with no animation, as undo and
        // redo need.
        c.heap = 'B';
        c.turn(false, false);
        c.moveable = true;
        c.setCursor(M.hand);
        c.cX = B.bankX;
        c.cY = B.bankY;
        c.relocate(c.cX, c.cY);
        c.toFront();
    }

    public void cardToPreview(Card c) {
// put card to preview stack (used by undo/redo)
        preview.add(c);
        // Preview cards are face up and stacked on one spot, and toFront keeps the newest one
        // visible.
        c.heap = 'P';
        c.turn(true, false);
        c.cX = B.bankX;
        c.cY = B.prevY;
        c.relocate(c.cX, c.cY);
        c.toFront();
    }

    public void cardToWall(Card c, int ix) {
// put card to wall (used by undo/redo)
        wall[ix] = c;
        // The column follows the slot: slots 4-7 are shifted by walldX, and the row is ix % 4.
        c.heap = 'W';
        c.ix = ix;
        c.turn(true, false);
        c.cX = B.wallX;
        if (ix > 3) {
            c.cX += B.walldX;
        }
        c.cY = B.cardY;
        c.cY += ix % 4 * B.walldY;
        c.relocate(c.cX, c.cY);
    }

    public void cardToGate(Card c, int ix) {
// put card to gate (used by undo/redo)
        gate[ix] = c;
        // Uses the same layout rule as the deal: slots 2 and 3 are shifted by gatedX, and the row
        // is ix % 2.
        c.heap = 'T';
        c.ix = ix;
        c.turn(true, false);
        c.cX = B.gateX;
        if (ix > 1) {
            c.cX += B.gatedX;
        }
        c.cY = B.gateY;
        c.cY += ix % 2 * B.gatedY;
        c.relocate(c.cX, c.cY);
    }

    public void cardToGarrison(Card c) {
// put card to garrison (this is done when undo is performed)
        int n = garrison.size();
        // The slot position comes from the size before adding, so with five cards present the new
        // one becomes index 5, in the right column at cardY + 5 * garrdY.
        garrison.add(c);
        c.heap = 'G';
        c.cX = B.garrX;
        if (n % 2 > 0) {
            c.cX += B.garrdX;
        }
        c.cY = n * B.garrdY + B.cardY;
        c.relocate(c.cX, c.cY);
        c.moveable = false;
        c.setCursor(M.nohand);
        c.toFront();
    }

    public void cardToDump(Card c, boolean move) {
// put card to Dump
        int ix = c.toDump;
        // c.toDump must already hold the target, 0 for the ace dump or 1 for the king dump. The
        // dump's top value is updated and cardsLeft drops by one. With move false the card keeps
        // its drawn place so dumpTiming can slide it; for example, a king-dump card of suit 2 ends
        // at dumpX + dumpdX, cardY + 2 * walldY.
        ArrayList<Card> al;
        if (ix == 0) {
            al = dumpA.get(c.si);
            lastdvA[c.si] = c.value;
        } else {
            al = dumpK.get(c.si);
            lastdvK[c.si] = c.value;
        }
        al.add(c);
        c.heap = 'D';
        c.ix = ix;
        if (move) {
            c.cX = B.dumpdX * ix + B.dumpX;
            c.cY = B.walldY * c.si + B.cardY;
            c.relocate(c.cX, c.cY);
        }
        c.toFront();
        cardsLeft--;
        M.scorePanel.setScore();
    }

    public void cardFromBank(Card c) {
// remove card from bank
        bank.remove(c);
    }

    public void cardFromPreview(Card c) {
// remove card from preview
        preview.remove(c);
    }

    /**
     * Uses the card's own ix, so it must still hold the wall slot.
     */
    public void cardFromWall(Card c) {
// remove card from wall
        wall[c.ix] = null;
    }

    public void cardFromGate(Card c) {
// remove card from gate
        gate[c.ix] = null;
    }

    public void cardFromGarrison(Card c) {
// remove card from garrison
        garrison.remove(c);
    }

    /**
     * Reverses a dump step by moving the top value back one step instead of reading the new top:
     * the ace dump value drops by 1 and the king dump value rises by 1. This is correct only when
     * c was the top card. cardsLeft rises again.
     */
    public void cardFromDump(Card c) {
// remove card from dump
        ArrayList<Card> al;
        int ix = c.ix;
        if (ix == 0) {
            al = dumpA.get(c.si);
            lastdvA[c.si]--;
        } else {
            al = dumpK.get(c.si);
            lastdvK[c.si]++;
        }
        cardsLeft++;
        if (!al.remove(c)) {
            System.out.println(String.format("removing %s from dump %d:%d failed", c.cval, ix, c.si));
        }
    }

    // move
    public void restoreFix() {
// get ready for user interaction
        restart = false;
        // Called when restartTiming ends. moveNr goes back to the saved position, the elapsed
        // clock resumes from the loaded elapsedTime, and checkAll marks the playable cards.
        M.showMessage(T.get(99));
        moveNr = smoveNr;  // reset move order number
        game_state = PLAYING;
        M.newBtn.setVisible(false);
        M.quitBtn.setVisible(true);
        M.scorePanel.setFlips();
        M.navPanel.setButtons();
        M.navPanel.setVisible(true);
        eTimer.play();
        checkAll();
    }

    public boolean dropCard(double cX, double cY) {
// drag card from drop point (add card center position)
        boolean success = false;
        // Only drops over the dumps (x 980-1200 and y 0-600 at the default size) are tested
        // against the dumps. Everything else counts as an illegal drop.
        if (cX > B.dumpX - 38 && cX < B.dumpX + B.dumpdX + 82) {
            // Only inside this box is a drop tested against the dumps. dropCard expects dCard to
            // hold the dragged card.
            if (cY > B.cardY - 48 && cY < B.cardY + 4 * B.walldY + 32) {
                success = dropDump(cX);
            }
        }
        // After a successful drop, checkFill may queue refills, in which case moveTiming calls
        // checkAll once they land; otherwise checkAll runs now.
        if (success) {
            if (!checkFill()) {  // check preview, gate, wall
                checkAll();
            }
        } else {  // illegal move (return card to original position)
            System.out.println("\n--- incorrect drop");
            // sX/sY is where the drag began.
            dCard.cX = dCard.sX;
            dCard.cY = dCard.sY;
            dCard.relocate(dCard.cX, dCard.cY);
            B.restoreMarkers();
            M.showMessage(T.get(22));
        }
        return success;
    }

    /**
     * Picks the ace or king dump by the side of the drop, then moves dCard there. For example,
     * with the hearts ace dump at 6 and king dump at 9, a heart 7 dropped on either side goes to
     * the ace dump, a heart 8 fits only the king dump, and a heart 10 fits neither, so the drop
     * fails.
     */
    public boolean dropDump(double x) {
// check whether the moving card can drop to a dump
        int si = dCard.si;
        boolean rc = false;
        // Left of dumpX + 42 (x 1060 at the default size) the ace dump is tried first, otherwise
        // the king dump, each falling back to the other when the value fits only there.
        if (x < B.dumpX + 42) {
            if (dCard.value == lastdvA[si] + 1) {
                dCard.toDump = 0;
                rc = true;
            } else if (dCard.value == lastdvK[si] - 1) {
                dCard.toDump = 1;
                rc = true;
            }
        } else {
            if (dCard.value == lastdvK[si] - 1) {
                dCard.toDump = 1;
                rc = true;
            } else if (dCard.value == lastdvA[si] + 1) {
                dCard.toDump = 0;
                rc = true;
            }
        }
        // addMove must come before cardToDump. It records dCard.heap and dCard.ix, which still
        // describe the source heap because removeCard leaves them alone, while cardToDump
        // overwrites both.
        if (rc) {
            removeCard(dCard);  // remove from current heap
            lastMove = addMove(dCard.heap, 'D', dCard.ix, dCard.toDump, dCard.nr, 1);
            cardToDump(dCard, true);
            updateScore();
        }
        return rc;
    }

    /**
     * For list heaps this takes the top card of the heap rCard is on, not rCard itself, which is
     * correct as long as only top cards are moveable. A dump removal also steps the top value back
     * and raises cardsLeft. A bank card matches no case and returns false.
     */
    public boolean removeCard(Card rCard) {
// remove the top card from a heap
        Card card = null;
        boolean rc = false;
        int ix = rCard.ix;
        ArrayList<Card> al;
        switch (rCard.heap) {
            case 'P':  // preview top card
                card = preview.remove(preview.size() - 1);
                break;
            case 'W':  // wall
                card = wall[ix];
                wall[ix] = null;
                break;
            case 'T':  // gate
                card = gate[ix];
                gate[ix] = null;
                break;
            case 'G':  // garrison
                card = garrison.remove(garrison.size() - 1);
                break;
            case 'D':  // dump
                if (ix == 0) {
                    al = dumpA.get(rCard.si);
                    lastdvA[rCard.si]--;
                } else {
                    al = dumpK.get(rCard.si);
                    lastdvK[rCard.si]++;
                }
                card = al.remove(al.size() - 1);
                cardsLeft++;
                break;
        }
        if (card != null) {
            rc = true;
        }
        if (!rc) {
            System.out.println(String.format("remove failed %s heap=%c ix=%d", rCard.si, rCard.heap, rCard.ix));
        }
        return rc;
    }

    /**
     * Requires a non-empty bank. The top bank card is recorded as a preview card at once and
     * queued for moveTiming; if mTimer is already running, the card just joins the queue. redo
     * true skips recording a move, and moveSw 1 makes moveTiming run checkAll when the queue is
     * empty.
     */
    public void previewCard(boolean redo) {
// move the card from the bank to the preview stack
        Card card = bank.remove(bank.size() - 1);
        card.heap = 'P';
        card.tX = B.bankX;
        card.tY = B.prevY;
        cardsToMove.add(card);
        preview.add(card);
        if (bank.size() == 0 && flips < maxFlips) {
            B.bankFlip.setVisible(true);
        }
        if (!redo) {
            lastMove = addMove('B', 'P', cardsToMove.size(), 0, card.nr, 1);
        }
        if (mTimer.getStatus() != Animation.Status.RUNNING) {
            moveSw = 1;
            mCard = null;
            mTimer.play();
        }
    }

    /**
     * Does nothing unless the preview has cards and the bank is empty. Taking from the preview top
     * and appending to the bank restores the bank's original order: bank A,B,C with C on top is
     * previewed as C,B,A, and flipping gives bank A,B,C again with C on top.
     */
    public void flipBank() {
// flip all the preview cards to the bank
        if (preview.size() == 0 || bank.size() > 0) {
            return;
        }
        Card card;
        while (preview.size() > 0) {
            card = preview.remove(preview.size() - 1);
            card.heap = 'B';
            card.tX = B.bankX;
            card.tY = B.bankY;
            card.moveable = true;
            card.setCursor(M.hand);
            cardsToMove.add(card);
            bank.add(card);
        }
        // flips counts up now, but the flip move is recorded only when flipTiming has moved the
        // last card.
        flips++;
        mCard = null;
        flipTimer.play();
    }

    /**
     * Each empty wall slot takes the preview top or, when the preview is empty, the bank top; once
     * both are empty the wall loop ends. Each empty gate slot takes the garrison top. Every refill
     * is recorded at level 2 so that it joins the preceding move for undo, which needs lastMove to
     * be set. Returns true when cardsToMove holds any card, after starting moveTiming.
     */
    public boolean checkFill() {
// move cards from Bank/Preview to Wall and from Garrison to Gate if position is empty
// used after drop and dump operations
        boolean rc = false;
        int size;
        Card card = null;
        for (int i = 0; i < 8; i++) {
            if (wall[i] == null) {
                size = preview.size();
                if (size > 0) {
                    card = preview.remove(size - 1);
                } else {
                    size = bank.size();
                    if (size > 0) {
                        card = bank.remove(size - 1);
                    }
                }
                if (size == 0) {  // bank empty
                    break;        // no move required
                }
                lastMove = addMove(card.heap, 'W', card.ix, i, card.nr, 2);
                wall[i] = card;
                card.heap = 'W';
                card.ix = i;
                card.tX = B.wallX;
                if (i > 3) {
                    card.tX += B.walldX;
                }
                card.tY = B.cardY;
                card.tY += i % 4 * B.walldY;
                cardsToMove.add(card);
            }

        }
        for (int i = 0; i < 4; i++) {
            if (gate[i] == null) {
                size = garrison.size();
                if (size > 0) {
                    card = garrison.remove(size - 1);
                } else {
                    continue;  // garrison empty
                }
                gate[i] = card;
                lastMove = addMove(card.heap, 'T', card.ix, i, card.nr, 2);
                card.heap = 'T';
                card.ix = i;
                card.tX = B.gateX;
                if (i > 1) {
                    card.tX += B.gatedX;
                }
                card.tY = B.gateY;
                card.tY += i % 2 * B.gatedY;
                cardsToMove.add(card);
            }
        }
        if (cardsToMove.size() > 0) {
            moveSw = 1;
            mCard = null;
            mTimer.play();
            rc = true;
        }
        return rc;
    }

    public void dcDump(Card card) {
// try to dump a card with double-click
        if (checkForDump(card)) {
            // checkForDump has already recorded the move and set the target. removeCard takes the
            // card off its heap, and cardToDump without moving leaves it in place for dumpTiming.
            // dumpTimer is started only when idle, because a running one will pick the card from
            // toDump.
            removeCard(card);
            cardToDump(card, false);
            toDump.add(card);
            updateScore();
            if (dumpTimer.getStatus() != Animation.Status.RUNNING) {
                dCard = null;
                dumpTimer.play();
            }
        }
    }

    public boolean autoDump() {
// autoDump option is true so dump all dumpable cards on demand (done immediately after each move)
        boolean found;
        // Passes repeat until one finds nothing, because each dump can free another card; for
        // example, putting a heart 5 on the ace dump makes a heart 6 on the wall playable in the
        // next pass. Gate, wall and the preview top are examined, but the garrison is not. Each
        // dump is recorded as its own move.
        do {
            found = false;
            Card card;
            boolean rc;
            for (int i = 0; i < 4; i++) {
                card = gate[i];
                if (card != null) {
                    rc = checkForDump(card);
                    if (rc) {
                        // The slot is cleared directly here instead of through removeCard.
                        gate[i] = null;
                        cardToDump(card, false);
                        toDump.add(card);
                        found = true;
                    }
                }
            }
            for (int i = 0; i < 8; i++) {
                card = wall[i];
                if (card != null) {
                    rc = checkForDump(card);
                    if (rc) {
                        wall[i] = null;
                        cardToDump(card, false);
                        toDump.add(card);
                        found = true;
                    }
                }
            }

            if (preview.size() > 0) {
                card = preview.get(preview.size() - 1);
                rc = checkForDump(card);
                if (rc) {
                    preview.remove(card);
                    cardToDump(card, false);
                    toDump.add(card);
                    found = true;
                }
            }
        } while (found);  // stop if nothing found
        // When anything was dumped, dumpTiming animates it and ends with checkFill or checkAll.
        if (toDump.size() > 0) {
            dCard = null;
            updateScore();
            dumpTimer.play();  // dump movement animation
            return true;
        }
        return false;
    }

    public boolean checkForDump(Card card) {
// checks whether a card can be put to the Dump (also sets the move target)
        boolean rc;
        // Not a pure test: on success it sets toDump and the target position and records a level 1
        // move from the card's current heap. The ace dump wins when both dumps fit.
        rc = false;
        int ix = card.ix;
        int si = card.si;
        if (card.value == lastdvA[si] + 1) {
            card.toDump = 0;
            card.tX = B.dumpX;
            rc = true;
        } else if (card.value == lastdvK[si] - 1) {
            card.toDump = 1;
            card.tX = B.dumpX + B.dumpdX;
            rc = true;
        }

        if (rc) {
            card.tY = si * B.walldY + B.cardY;
            lastMove = addMove(card.heap, 'D', ix, card.toDump, card.nr, 1);
        }
        return rc;
    }

// *** start finding/marking moves ***
    public boolean checkAll() {
// find move possibilities for preview, gate, wall and dumps and return overall find status (checks markSw option)
// also checks whether game is finished (cardsLeft == 0) or stuck (bank empty, no flips left or nothing to flip, and no moves)
        boolean rc = false;
        // Runs only while PLAYING. With auto-dump on, a successful autoDump returns at once,
        // because dumpTiming calls checkFill or checkAll again after the animation.
        if (game_state != PLAYING) {
            return false;
        }
        if (markSw) {
            B.clearMarkers();
        }
        if (dumpSw && autoDump()) {
            return true;
        }
        // Win is tested before any move search, and goTimer reports it after its 300 ms delay.
        if (cardsLeft == 0) {  // end of game
            game_state = WIN;
            goTimer.play();
            return rc;
        }
        // |= does not short-circuit, so all four checks run and every top card gets its moveable
        // flag and cursor updated even after a move is found.
        rc |= checkPreview();
        rc |= checkGate();
        rc |= checkWall();
        rc |= checkDump();
        // Cleared so that a finished drop or dump does not linger as the dragged card.
        dCard = null;
        // Loss needs an empty bank, no flips left or an empty preview, and no card able to move.
        if (bank.size() == 0 && (flips == maxFlips || preview.size() == 0) && !rc) {  // end of game - nothing more to do
            game_state = LOSS;
            goTimer.play();
            return rc;
        }

        return rc;
    }

    /**
     * Requires every dump to hold at least its base card. Runs once the deal animation ends,
     * before the first checkAll.
     */
    public void getDumpValues() {
// find the card values for the 4 Ace and King dumps
        ArrayList<Card> al;
        Card card;
        for (int d = 0; d < 4; d++) {
            al = dumpA.get(d);
            card = al.get(al.size() - 1);
            lastdvA[d] = card.value;
            al = dumpK.get(d);
            card = al.get(al.size() - 1);
            lastdvK[d] = card.value;
        }
    }

    public boolean checkPreview() {
// examine top preview card, skip empty
        boolean rc = false;
        // Only the preview top can become moveable; cards beneath it keep whatever flag they had.
        if (preview.size() > 0) {
            Card card = preview.get(preview.size() - 1);
            rc = findMove(card, false);
            if (rc) {
                card.moveable = true;
                card.setCursor(M.hand);
                if (markSw) {
                    B.pMarker.setVisible(true);
                }
            } else {
                card.moveable = false;
                card.setCursor(M.nohand);
            }
        }
        return rc;
    }

    public boolean checkGate() {
// examine top gate cards, skip empty
        boolean rc = false;
        // Gate and wall cards can move only towards a dump. A found move also shows the slot's
        // marker when marks are on.
        boolean found;
        Card card;
        for (int i = 0; i < 4; i++) {
            if (gate[i] != null) {
                card = gate[i];
                found = findMove(card, false);
                rc |= found;
                if (found) {
                    card.moveable = true;
                    card.setCursor(M.hand);
                    if (markSw) {
                        B.tMarkers[i].setVisible(true);
                    }
                } else {
                    card.moveable = false;
                    card.setCursor(M.nohand);
                }
            }
        }
        return rc;
    }

    public boolean checkWall() {
// examine wall cards, skip empty
        boolean rc = false;
        boolean found;
        Card card;
        for (int i = 0; i < 8; i++) {
            if (wall[i] != null) {
                card = wall[i];
                found = findMove(card, false);
                rc |= found;
                if (found) {
                    card.moveable = true;
                    card.setCursor(M.hand);
                    if (markSw) {
                        B.wMarkers[i].setVisible(true);
                    }
                } else {
                    card.moveable = false;
                    card.setCursor(M.nohand);
                }
            }
        }
        return rc;
    }

    public boolean checkDump() {
// examine dump cards, skip dumps holding only their base card
        boolean rc = false;
        // A dump holding only its base card is skipped, so base cards never become moveable. A
        // higher card can move to the other dump of its suit when its value fits there.
        boolean found;
        ArrayList<Card> dl;
        Card card;
        for (int i = 0; i < 4; i++) {
            dl = dumpA.get(i);
            if (dl.size() < 2) {
                continue;
            }
            card = dl.get(dl.size() - 1);
            found = findMove(card, false);
            rc |= found;
            if (found) {
                card.moveable = true;
                card.setCursor(M.hand);
                if (markSw) {
                    B.dAMarkers[i].setVisible(true);
                }
            } else {
                card.moveable = false;
                card.setCursor(M.nohand);
            }
        }
        for (int i = 0; i < 4; i++) {
            dl = dumpK.get(i);
            if (dl.size() < 2) {
                continue;
            }
            card = dl.get(dl.size() - 1);
            found = findMove(card, false);
            rc |= found;
            if (found) {
                card.moveable = true;
                card.setCursor(M.hand);
                if (markSw) {
                    B.dKMarkers[i].setVisible(true);
                }
            } else {
                card.moveable = false;
                card.setCursor(M.nohand);
            }
        }
        return rc;
    }

    public boolean findMove(Card card, boolean mark) {
// find whether a single moving card can be put to the dump and show the appropriate marker if mark is true
        int si = card.si;
        boolean rc = false;
        // A card already on the ace dump (heap D, ix 0) is tested only against the king dump, and
        // a card on the king dump only against the ace dump. For example, with the hearts ace dump
        // topped by an 8 and the king dump showing a 9, the 8 can go to the king dump. Markers
        // show only when mark is true and marks are on.
        if (card.heap != 'D' || card.ix != 0) {
            if (card.value == lastdvA[si] + 1) {  // Ace dump possible
                rc = true;
                if (markSw && mark) {
                    B.dAMarkers[si].setVisible(true);
                }
            }
        }
        if (card.heap != 'D' || card.ix != 1) {
            if (card.value == lastdvK[si] - 1) {  // King dump possible
                rc = true;
                if (markSw && mark) {
                    B.dKMarkers[si].setVisible(true);
                }
            }
        }
        return rc;
    }

// other
    public void recordState() {
// as game is completed, record game score result
        if (game_state == WIN) {
            // Only WIN counts as a win; any other state is recorded as a loss with score 0.
            wins++;
            wlTrend += "1";
            // newHigh is raised only when an earlier high score existed, so the very first win
            // sets highScore quietly.
            newHigh = false;
            if (score > highScore) {
                if (highScore > 0) {
                    newHigh = true;
                }
                highScore = score;
            }
            // streak
            if (currStreak >= 0) {
                // A win after a loss streak restarts the count at 1: currStreak -3 becomes 1,
                // while 2 becomes 3.
                currStreak++;// positive mounts win streak
            } else {
                currStreak = 1; // streak becomes winning
            }
            if (currStreak > winStreak) {
                winStreak = currStreak;
            }
        } else { // loss
            losses++;
            score = 0;
            wlTrend += "0";
            // streak
            if (currStreak <= 0) {
                // A loss after wins restarts the count at -1, and lossStreak stores the length as
                // a positive number.
                currStreak--;// negative means loss streak
            } else {
                currStreak = -1; // streak becomes losing
            }
            if (0 - currStreak > lossStreak) {
                lossStreak = 0 - currStreak;
            }
        }
// shorten W-L trend
        if (wlTrend.length() > 100) {
            // Drops one leading character per game, so the newest 100 results are kept once the
            // string reaches 101.
            wlTrend = wlTrend.substring(1);
        }
        lastScore = score;
    }

    /**
     * Gives ten points per card moved to a dump and takes one point per five seconds, with integer
     * division. For example, 20 cards left after 300 seconds gives 1000 + 84 * 10 - 60 = 1780.
     */
    public void updateScore() {
// update the score for current state
        score = startScore + (104 - cardsLeft) * 10 - elapsedTime / 5;
        M.scorePanel.setScore();
    }

    public void playSound(int type, boolean wait) {
// play a sound of the given type if sound is on
        if (soundSw) {
            // The returned thread is kept in sthread, and wait is passed on to the sound player.
            sthread = sound.play(type, wait, volume);
        }
    }

    /**
     * Called from the shutdown hook registered in the constructor.
     */
    public void endCleanup() {
        // save config on shutdown
        writeConfig();
    }

    public void testFunc() {
        // Prints the heaps to standard output. Each dump list must be non-empty, as it is after a
        // deal.
        int size = 0;
        Card card;
        ArrayList<Card> al;

        System.out.println("\n--- Test data ---");
        size = bank.size();
        System.out.println(String.format("Bank: size=%d", size));
        if (size > 0) {
            card = bank.get(size - 1);
            System.out.println(String.format("   top card: %s", card.cval));
        }
        size = preview.size();
        System.out.println(String.format("Preview: size=%d", size));
        if (size > 0) {
            card = preview.get(size - 1);
            System.out.println(String.format("   top card: %s", card.cval));
        }
        System.out.println("Wall:");
        String s = "   ";
        for (int i = 0; i < 8; i++) {
            if (wall[i] != null) {
                s += wall[i].cval + "   ";
            } else {
                s += "-   ";
            }
        }
        System.out.println(s);
        System.out.println("Gate:");
        s = "   ";
        for (int i = 0; i < 4; i++) {
            if (gate[i] != null) {
                s += gate[i].cval + "   ";
            } else {
                s += "-   ";
            }
        }
        System.out.println(s);
        size = garrison.size();
        System.out.println(String.format("Garrison: size=%d", size));
        if (size > 0) {
            card = garrison.get(size - 1);
            System.out.println(String.format("   top card: %s", card.cval));
        }
        System.out.println("Dump A:");
        for (int i = 0; i < 4; i++) {
            al = dumpA.get(i);
            size = al.size();
            card = al.get(size - 1);
            System.out.println(String.format("   %c: size=%d %s lastdv: %d", cardsuit[i], size, card.cval, lastdvA[i]));
        }
        System.out.println("Dump K:");
        for (int i = 0; i < 4; i++) {
            al = dumpK.get(i);
            size = al.size();
            card = al.get(size - 1);
            System.out.println(String.format("   %c: size=%d %s lastdv: %d", cardsuit[i], size, card.cval, lastdvK[i]));
        }
        System.out.println(String.format("Flips done:%d max:%d", flips, maxFlips));
        System.out.println("Cards left: " + cardsLeft);
    }

// *** start timing
    EventHandler<ActionEvent> dealTiming = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent e) {
            // Each tick moves every card of the current phase by 1/dealCtr of its remaining
            // distance. As dealCtr counts from 20 down to 1, this is an even slide that lands
            // exactly on the target: with 200 px left at 20 steps the card moves 10, and then
            // 190/19 is again 10. Cards turn face up on the last step, except bank cards.
            int i;
            // Paused during the tick and played again at the end, so ticks never overlap.
            dealTimer.pause();

            switch (dealSw) {
                case 1: // garrison deal
                    for (i = 0; i < 21; i++) {
                        dCard = deck.get(i);
                        // dCard serves as the loop card here; checkAll clears it after the deal.
                        dCard.cX -= (dCard.cX - dCard.tX) / dealCtr;
                        dCard.cY -= (dCard.cY - dCard.tY) / dealCtr;
                        dCard.relocate(dCard.cX, dCard.cY);
                        if (dealCtr == 1) {
                            dCard.turn(true, true);
                        }
                    }
                    dealCtr--;
                    if (dealCtr == 0) {
                        playSound(S_SHUFFLE, false);
                        dealSw++;
                        dealCtr = 20;
                    }
                    break;
                case 2: // gate deal
                    for (i = 21; i < 25; i++) {
                        dCard = deck.get(i);
                        dCard.cX -= (dCard.cX - dCard.tX) / dealCtr;
                        dCard.cY -= (dCard.cY - dCard.tY) / dealCtr;
                        dCard.relocate(dCard.cX, dCard.cY);
                        if (dealCtr == 1) {
                            dCard.turn(true, true);
                        }
                    }
                    dealCtr--;
                    if (dealCtr == 0) {
                        playSound(S_SHUFFLE, false);
                        dealSw++;
                        dealCtr = 20;
                    }
                    break;
                case 3: // wall deal
                    for (i = 25; i < 33; i++) {
                        dCard = deck.get(i);
                        dCard.cX -= (dCard.cX - dCard.tX) / dealCtr;
                        dCard.cY -= (dCard.cY - dCard.tY) / dealCtr;
                        dCard.relocate(dCard.cX, dCard.cY);
                        if (dealCtr == 1) {
                            dCard.turn(true, true);
                        }
                    }
                    dealCtr--;
                    if (dealCtr == 0) {
                        playSound(S_SHUFFLE, false);
                        dealSw++;
                        dealCtr = 20;
                    }
                    break;
                case 4: // bank deal
                    for (i = 33; i < 96; i++) {
                        dCard = deck.get(i);
                        dCard.cX -= (dCard.cX - dCard.tX) / dealCtr;
                        dCard.cY -= (dCard.cY - dCard.tY) / dealCtr;
                        dCard.relocate(dCard.cX, dCard.cY);
                    }
                    dealCtr--;
                    if (dealCtr == 0) {
                        dealSw++;
                        dealCtr = 20;
                    }
                    break;
                case 5: // dump deal
                    for (i = 96; i < 104; i++) {
                        dCard = deck.get(i);
                        dCard.cX -= (dCard.cX - dCard.tX) / dealCtr;
                        dCard.cY -= (dCard.cY - dCard.tY) / dealCtr;
                        dCard.relocate(dCard.cX, dCard.cY);
                        if (dealCtr == 1) {
                            dCard.turn(true, true);
                        }
                    }
                    // Phase 5 does not reset dealCtr, because dealSw 6 ends the deal.
                    dealCtr--;
                    if (dealCtr == 0) {
                        dealSw++;
                    }
                    break;
            }

            // Ends the deal: the eight base cards leave the count (104 to 96), the dump top values
            // are read from the lists, and checkAll runs once the state is PLAYING.
            if (dealSw == 6) {
                dealTimer.stop();
                cardsLeft -= 8;  // the 8 dump base cards are already placed
                game_state = PLAYING;
                updateScore();
                M.scorePanel.setFlips();
                M.navPanel.setButtons();
                M.navPanel.setVisible(true);
                eTimer.play();
                // Must come before checkAll, which compares card values with lastdvA and lastdvK.
                getDumpValues();
                M.showMessage(T.get(25));
                checkAll();
            } else {
                dealTimer.play();
            }

        }
    };
    EventHandler<ActionEvent> restartTiming = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent e) {
            int i;
            // Moves all loaded cards together in mCount steps, using the same even slide as the
            // deal. When the count reaches 0, the queue is cleared and restoreFix hands control to
            // the player.
            restartTimer.pause();

            for (i = 0; i < cardsToMove.size(); i++) {
                mCard = cardsToMove.get(i);
                mCard.cX -= (mCard.cX - mCard.tX) / mCount;
                mCard.cY -= (mCard.cY - mCard.tY) / mCount;
                mCard.relocate(mCard.cX, mCard.cY);
            }
            mCount--;
            if (mCount > 0) {
                restartTimer.play();
            } else {
                restartTimer.stop();
                mCard = null;
                cardsToMove.clear();
                restoreFix();
            }
        }
    };
    EventHandler<ActionEvent> flipTiming = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent e) {
            // Moves one card at a time: a null mCard means the next one is taken from cardsToMove.
            // Each card is turned face down and slides to its bank target in five ticks of 5 ms.
            if (mCard == null) {
                playSound(S_CARD, false);
                mCard = cardsToMove.remove(0);
                mCard.turn(false, true);
                mCard.toFront();
                mCount = 5;
                mpX = mCard.tX;
                mpY = mCard.tY;
            }
            mCard.cX -= (mCard.cX - mpX) / mCount;
            mCard.cY -= (mCard.cY - mpY) / mCount;
            mCard.relocate(mCard.cX, mCard.cY);
            mCount--;
            if (mCount == 0) {
                mCard = null;
                if (cardsToMove.size() == 0) {
                    flipTimer.stop();
                    B.bankFlip.setVisible(false);
                    M.scorePanel.setFlips();
                    // The whole flip is recorded as one move with card number -1. Undo and redo
                    // treat a move to heap B as moving every card between bank and preview, not a
                    // single card.
                    lastMove = addMove('P', 'B', 0, 0, -1, 1);
                    M.showMessage("Flip " + flips + " of " + maxFlips + " done");
                    checkAll();
                    moveSw = 0;
                }
            }
        }
    };
    EventHandler<ActionEvent> elapsedTiming = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent e) {
            // Ticks once per second; after a restart the count continues from the loaded
            // elapsedTime.
            elapsedTime++;
            M.scorePanel.setTime();
        }
    };
    EventHandler<ActionEvent> moveCollTiming = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent e) {
            int i;
            moveTimer.pause();
            // An mCount of 20 is taken to mean the first tick, which plays the shuffle sound once.
            if (mCount == 20) {
                playSound(S_SHUFFLE, false);
            }
            for (i = 0; i < cardsToMove.size(); i++) {
                // All queued cards slide together, with the even slide used by the deal.
                mCard = cardsToMove.get(i);
                mCard.cX -= (mCard.cX - mCard.tX) / mCount;
                mCard.cY -= (mCard.cY - mCard.tY) / mCount;
                mCard.relocate(mCard.cX, mCard.cY);
            }
            mCount--;
            if (mCount == 0) {
                moveTimer.stop();
                cardsToMove.clear();
                // When spreadSw is set, the end of this animation either starts a new game
                // (restart true) or shows the new-game button; otherwise only a WIN leads to
                // M.gameOver.
                if (spreadSw) {
                    spreadSw = false;
                    if (restart) {
                        M.newGame();
                    } else {
                        M.newBtn.setVisible(true);
                        M.showMessage(T.get(7));
                    }
                } else {
                    if (game_state == WIN) {
                        M.gameOver();
                    }
                }
            } else {
                moveTimer.setDelay(Duration.millis(80));
                moveTimer.play();
            }
        }
    };
    EventHandler<ActionEvent> moveTiming = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent e) {
            // Works like flipTiming, but cards turn face up. previewCard and checkFill restart
            // mTimer only when it is not running, so cards added meanwhile simply join the queue.
            if (mCard == null) {
                playSound(S_CARD, false);
                mCard = cardsToMove.remove(0);
                mCard.turn(true, false);
                mCard.toFront();
                mCount = 5;
                mpX = mCard.tX;
                mpY = mCard.tY;
            }
            mCard.cX -= (mCard.cX - mpX) / mCount;
            mCard.cY -= (mCard.cY - mpY) / mCount;
            mCard.relocate(mCard.cX, mCard.cY);
            mCount--;
            if (mCount == 0) {
                mCard = null;
                if (cardsToMove.size() == 0) {
                    mTimer.stop();
                    // Only moveSw 1 has an action, which is checkAll after the last card lands.
                    if (moveSw != 0) {
                        switch (moveSw) {
                            case 1:
                                checkAll();
                                break;
                        }
                        moveSw = 0;
                    }
                }
            }
        }
    };
    EventHandler<ActionEvent> dumpTiming = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent e) {
            dumpTimer.pause();
            // dumpCount 0 means the previous slide has finished. That card's cX/cY fields are set
            // to its target, because the slide below only relocates the node. Then the next queued
            // card is taken, or, with the queue empty, the timer stops and checkFill or checkAll
            // follows.
            if (dumpCount == 0) {
                if (dCard != null) {
                    dCard.cX = dCard.tX;
                    dCard.cY = dCard.tY;
                }

                if (toDump.size() == 0) {
                    dumpTimer.stop();
                    dCard = null;
                    if (!checkFill()) {
                        checkAll();
                    }
                    return;
                }

                // Long chains run faster: three steps per card when more than five cards are
                // queued, and five otherwise.
                if (toDump.size() > 5) {
                    stepMax = 3;
                } else {
                    stepMax = 5;
                }
                playSound(S_DUMP, false);
                dCard = toDump.remove(0);
                dpX = dCard.tX;
                dpY = dCard.tY;
                ddistX = dpX - dCard.cX;
                ddistY = dpY - dCard.cY;
                dumpCount = stepMax;
            }
            dumpCount--;
            // The position is target - distance * dumpCount / stepMax, so with stepMax 5 and 100
            // px to go the card is 80, 60, 40, 20 and then 0 px from the target, ending exactly on
            // it.
            dCard.relocate(dpX - ddistX * dumpCount / stepMax, dpY - ddistY * dumpCount / stepMax);
            dumpTimer.play();
        }
    };
    EventHandler<ActionEvent> gameoverTiming = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent e) {
            // Stopping the elapsed clock here freezes the time that the score uses.
            goTimer.stop();
            eTimer.stop();
            M.navPanel.setVisible(false);
            // Runs once after the 300 ms delay. Both WIN and LOSS go to M.gameOver, while PLAYING
            // leads to M.noMoves.
            switch (game_state) {
                case LOSS:
                    M.gameOver();
                    break;
                case WIN:
                    M.gameOver();
                    break;
                case PLAYING:  // no moves
                    M.noMoves();
                    break;
            }
        }
    };
// *** end timing

// *** start move processing
    public class Move {

        /**
         * cnr is the card number in origdeck, or -1 for a bank flip. fromIx and toIx hold the slot
         * for wall and gate, and 0 (ace) or 1 (king) for dumps.
         */
        int cnr, nr;
        char fromHeap, toHeap;
        int fromIx, toIx;
        /**
         * next says the following move belongs to the same compound move, and prev says this move
         * belongs to the one before. undoMove follows prev backwards and redoMove follows next
         * forwards.
         */
        boolean next, prev;

        /**
         * nr takes moveNr, so the move must be built after addMove has advanced it. A level above
         * 1 links this move to lastMove, which must not be null then.
         */
        public Move(char fh, char th, int fix, int tix, int cnr, int level) {
            nr = moveNr;
            this.cnr = cnr;
            fromHeap = fh;
            toHeap = th;
            fromIx = fix;
            toIx = tix;
            if (level > 1) {
                prev = true;
                lastMove.next = true;
            } else {
                prev = false;
            }
            next = false;
        }
    }

    public Move addMove(char fh, char th, int fix, int tix, int cnr, int level) {
// add a new move to the move list (single step moves, level = 2 -> changes within compound moves)
        moveNr++;
        // Recording a move discards the redo tail. With five moves and moveNr 2 after two undos,
        // moveNr becomes 3, the list is cut to three entries, and the new move becomes the fourth.
        while (moveList.size() > moveNr) {
            moveList.remove(moveList.size() - 1);  // get rid of all further moves
        }
        Move move = new Move(fh, th, fix, tix, cnr, level);
        moveList.add(move);
        // The nav buttons are updated when the first move appears.
        if (moveList.size() == 1) {
            M.navPanel.setButtons();
        }
        return move;
    }

    public void undoAllMoves() {
// restore original state
        while (moveNr >= 0) {
            // Each call undoes one whole compound move, so the loop ends when moveNr reaches -1.
            undoMove();
        }
        lastMove = null;
    }

    /**
     * Collects moves backwards from moveNr for as long as they are flagged prev, then reverses
     * each one, newest first. For example, with a drop at 4 and refills at 5 and 6 (both prev),
     * starting from moveNr 6 it takes 6, 5 and 4, stops because 4 is not prev, and leaves moveNr
     * at 3. Each move first takes the card off its target heap, then puts it back on its source
     * heap.
     */
    public void undoMove() {
// undo a single move (for a compound move all its parts are undone by one call)
        Move move;
        ArrayList<Move> undoList = new ArrayList<Move>();
        if (moveNr < 0) {
            return;
        }

        do {
            move = moveList.get(moveNr);  // for undo we read moves in reversed order starting from current moveNr
            undoList.add(move);
            moveNr--;
        } while (move.prev);

        // now move each card back
        Card card;
        while (true) {
            if (undoList.size() <= 0) {
                break;
            }

            move = undoList.remove(0);
            // A flip move has no card. Only its B target case does work, and its P source case is
            // skipped below.
            if (move.cnr < 0) {
                card = null;
            } else {
                card = origdeck.get(move.cnr);
            }

            // in any case (even with different from and to heap) remove card from original position
            switch (move.toHeap) {
                case 'D':  // Dump
                    cardFromDump(card);
                    break;
                case 'T':  // Gate
                    cardFromGate(card);
                    break;
                case 'W':  // Wall
                    cardFromWall(card);
                    break;
                case 'P':  // preview
                    preview.remove(card);
                    break;
                // Undoing a flip returns bank cards to the preview top first, so the preview ends
                // in its order from before the flip, and the flip count drops.
                case 'B':
                    // For target bank all bank cards go back to the preview
                    while (bank.size() > 0) {
                        card = bank.remove(bank.size() - 1);
                        cardToPreview(card);
                    }
                    flips--;
                    B.bankFlip.setVisible(true);
                    M.scorePanel.setFlips();
                    break;
            }

            switch (move.fromHeap) {
                case 'B':  // Bank
                    cardToBank(card);
                    break;
                case 'P':  // preview
                    if (move.toHeap != 'B') {
                        cardToPreview(card);  // for move to bank we have already done this
                    }
                    break;
                case 'W':  // Wall
                    cardToWall(card, move.fromIx);
                    break;
                case 'T':  // Top
                    cardToGate(card, move.fromIx);
                    break;
                case 'G':  // Garrison
                    cardToGarrison(card);
                    break;
                case 'D':  // Dump
                    // Back onto the dump the card came from. cardToDump counts the card off
                    // cardsLeft again.
                    card.toDump = move.fromIx;
                    cardToDump(card, true);
                    break;
            }
        }
        updateScore();
    }

    public void redoAllMoves() {
// restore final state
        while (moveNr < moveList.size() - 1) {
            // Each call redoes one compound move; the loop stops when moveNr is the last index.
            redoMove();
        }
    }

    /**
     * Collects moves forward from moveNr + 1 for as long as each has its next flag set, then
     * replays them in order: the card leaves its source heap and goes to its target heap. For a
     * flip, preview cards go back to the bank and the flip count rises.
     */
    public void redoMove() {
// redo a single move
        Move move;
        ArrayList<Move> redoList = new ArrayList<Move>();
        if (moveNr == moveList.size() - 1) {
            return;
        }

        do {
            moveNr++;
            move = moveList.get(moveNr);  // read moves in normal order starting after current moveNr
            redoList.add(move);
        } while (move.next);

        // now move each card
        Card card;
        while (true) {
            if (redoList.size() <= 0) {
                break;
            }

            move = redoList.remove(0);
            if (move.cnr < 0) {
                card = null;
            } else {
                card = origdeck.get(move.cnr);
            }

            // in any case (even with different from and to heap) remove card from original position
            switch (move.fromHeap) {
                case 'D':  // Dump
                    cardFromDump(card);
                    break;
                case 'T':  // Gate
                    cardFromGate(card);
                    break;
                case 'W':  // Wall
                    cardFromWall(card);
                    break;
                case 'P':  // preview
                    if (move.toHeap != 'B') {    // bank move result already done
                        preview.remove(card);
                    }
                    break;
                case 'B':
                    bank.remove(card);
                    break;
                case 'G':  // Garrison
                    garrison.remove(card);
                    break;
            }

            switch (move.toHeap) {
                case 'D':  // Dump
                    card.toDump = move.toIx;
                    cardToDump(card, true);
                    break;
                case 'T':  // Gate
                    cardToGate(card, move.toIx);
                    break;
                case 'W':  // Wall
                    cardToWall(card, move.toIx);
                    break;
                case 'P':  // preview
                    cardToPreview(card);
                    break;
                // Redoing a flip moves preview cards onto the bank top first, which restores the
                // bank order the flip produced.
                case 'B':
                    // For target bank all preview cards go to the bank
                    while (preview.size() > 0) {
                        card = preview.remove(preview.size() - 1);
                        cardToBank(card);
                    }
                    flips++;
                    B.bankFlip.setVisible(false);
                    M.scorePanel.setFlips();
                    break;
            }
        }
        updateScore();
    }

    public void returnMark() {
// undo or redo moves until the marked move is reached again
        if (markNr < 0 || markNr >= moveList.size()) {
            // An unset mark (-1), or one past the end of the list, does nothing.
            return;
        }

        // Whole compound moves are undone or redone, so when markNr falls inside one, the loop
        // stops at that move's boundary, just before or just after the mark.
        if (markNr < moveNr) {
            while (markNr < moveNr) {
                undoMove();
            }
        } else {
            while (moveNr < markNr) {
                redoMove();
            }
        }
    }

    public void listMoves() {
// test: list all moves
        Move m;
        // Debug output of every move with its flags, followed by the list size and position.
        for (int i = 0; i < moveList.size(); i++) {
            m = moveList.get(i);
            System.out.println(String.format("Move nr %d: card=%s from=%c to=%c fIx=%d tIx=%d next=%b prev=%b", m.nr, m.cnr, m.fromHeap, m.toHeap, m.fromIx, m.toIx, m.next, m.prev));
        }
        System.out.println(String.format("moveList size=%d moveNr=%d", moveList.size(), moveNr));
    }
// *** end move processing
}
