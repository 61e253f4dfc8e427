package application;

import java.awt.Point;
import java.io.File;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * The scene's root: a bar with the toolbar, the score panel, the move buttons and the message
 * line over the board. It builds the game and the board and joins them.
 */
public class MainPane extends BorderPane {

	// the smallest scene in which the board fits; setCoords grows the layout by the difference
	static final double BASE_W = 1000, BASE_H = 600;

	Stage stage;
	Game G;
	Texts T;
	BoardPane B;
	NavPanel navPanel;
	ScorePanel scorePanel;
	StatDlg statDlg;
	AboutDlg aboutDlg;
	SettingsDlg settingsDlg;
	Stage help;
	TextArea helpText;

	// working folder with res/; Fort.cfg and Fort.game are written here
	String cDir = new File("").getAbsolutePath() + "/";
	String glib = "file:" + cDir + "res/img/";
	String slib = cDir + "res/snd/";

	double iconsHeight = 40;
	double sceneW = BASE_W + 255;
	double sceneH = BASE_H + 125;
	double diffW, diffH;
	// x stays MIN_VALUE unless Fort.cfg gives a position
	Point wPos = new Point(Integer.MIN_VALUE, 0);

	Cursor hand = Cursor.HAND;
	Cursor nohand = Cursor.DEFAULT;

	ImageView newBtn, quitBtn, statBtn, settingsBtn, aboutBtn, exitBtn;
	Image[] quitImg = new Image[2];
	Label message = new Label();

	public MainPane(Stage stage) {
		super();
		this.stage = stage;
		T = new Texts();
		// Game reads Fort.cfg into wPos, sceneW and sceneH
		G = new Game(this);
		diffW = sceneW - BASE_W;
		diffH = sceneH - BASE_H;
		navPanel = new NavPanel(this);
		scorePanel = new ScorePanel(this);
		B = new BoardPane(this);

		// one quit picture per language
		quitImg[0] = new Image(glib + "quit0.png");
		quitImg[1] = new Image(glib + "quit1.png");
		newBtn = toolButton(new Image(glib + "new.png"), "NEW", 0);
		quitBtn = toolButton(quitImg[G.lang], "QUIT", 1);
		newBtn.setVisible(false);
		quitBtn.setVisible(false);
		statBtn = toolButton(new Image(glib + "stat.png"), "STAT", 2);
		settingsBtn = toolButton(new Image(glib + "settings.png"), "SETTINGS", 3);
		aboutBtn = toolButton(new Image(glib + "about.png"), "ABOUT", 4);
		exitBtn = toolButton(new Image(glib + "exit.png"), "EXIT", 5);

		HBox.setHgrow(message, Priority.ALWAYS);
		HBox bar = new HBox(8, new StackPane(newBtn, quitBtn), statBtn, settingsBtn, aboutBtn, exitBtn,
				scorePanel, navPanel, message);
		bar.setAlignment(Pos.CENTER_LEFT);
		bar.setPadding(new Insets(0, 8, 0, 8));
		bar.setMinHeight(iconsHeight);
		bar.setMaxHeight(iconsHeight);
		setTop(bar);
		setCenter(B);
		showBackground();

		Scene scene = new Scene(this, sceneW, sceneH);
		scene.widthProperty().addListener(sizeListener);
		scene.heightProperty().addListener(sizeListener);
		scene.setOnKeyPressed(new EventHandler<KeyEvent>() {
			public void handle(KeyEvent evt) {
				// debug output
				if(evt.getCode() == KeyCode.F7 && G.game_state == Game.PLAYING) G.testFunc();
				if(evt.getCode() == KeyCode.F8) G.listMoves();
			}
		});
		stage.setScene(scene);
		stage.setResizable(G.resizeSw);
		if(wPos.x != Integer.MIN_VALUE) {
			stage.setX(wPos.x);
			stage.setY(wPos.y);
		}
		stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			public void handle(WindowEvent evt) {
				exit();
			}
		});
	}

	private ImageView toolButton(Image picture, String id, int tip) {
		ImageView btn = new ImageView(picture);
		btn.setId(id);
		btn.setCursor(hand);
		Tooltip.install(btn, new Tooltip(T.get(tip)));
		btn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		return btn;
	}

	// the toolbar buttons and the board's flip and dump buttons
	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
		public void handle(MouseEvent evt) {
			switch(((Node) evt.getSource()).getId()) {
			case "NEW":
				newGame();
				break;
			case "QUIT":
				// gameoverTiming finds the game still playing and calls noMoves
				if(G.game_state == Game.PLAYING) G.goTimer.play();
				break;
			case "STAT":
				if(statDlg == null) statDlg = new StatDlg(MainPane.this);
				statDlg.setValues();
				statDlg.show();
				break;
			case "SETTINGS":
				if(settingsDlg == null) settingsDlg = new SettingsDlg(MainPane.this);
				settingsDlg.show();
				break;
			case "ABOUT":
				if(aboutDlg == null) aboutDlg = new AboutDlg(MainPane.this);
				aboutDlg.show();
				break;
			case "EXIT":
				exit();
				break;
			case "FLIP":
				if(G.game_state == Game.PLAYING) G.flipBank();
				break;
			case "DUMP":
				if(G.game_state == Game.PLAYING) G.autoDump();
				break;
			}
		}
	};

	ChangeListener<Number> sizeListener = new ChangeListener<Number>() {
		public void changed(ObservableValue<? extends Number> obs, Number oldValue, Number newValue) {
			sceneW = getScene().getWidth();
			sceneH = getScene().getHeight();
			diffW = sceneW - BASE_W;
			diffH = sceneH - BASE_H;
			B.resizeBoard();
		}
	};

	public void showMessage(String s) {
		message.setText(s);
	}

	public void showBackground() {
		Image bg = new Image(glib + "bg" + G.newbgnr + ".jpg");
		B.setBackground(new Background(new BackgroundImage(bg, BackgroundRepeat.NO_REPEAT,
				BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER,
				new BackgroundSize(1, 1, true, true, false, false))));
		G.bgnr = G.newbgnr;
	}

	public void newGame() {
		newBtn.setVisible(false);
		quitBtn.setVisible(true);
		B.btnDump.setVisible(!G.dumpSw);
		// a restored game takes its time from the game file
		G.elapsedTime = 0;
		G.initGame();
		scorePanel.setTime();
	}

	// shows which cards may move after an undo or redo, without the auto-dump of checkAll
	public void checkMoves() {
		if(G.markSw) B.clearMarkers();
		G.checkPreview();
		G.checkGate();
		G.checkWall();
		G.checkDump();
	}

	// the player gave up
	public void noMoves() {
		G.game_state = Game.LOSS;
		gameOver();
	}

	public void gameOver() {
		G.recordState();
		String s;
		if(G.game_state == Game.WIN) {
			G.playSound(Game.S_WIN, false);
			s = T.get(80) + G.score;
			if(G.newHigh) s += "\n" + T.get(81);
		}
		else {
			G.playSound(G.currStreak < -1 ? Game.S_LOSSMORE : Game.S_LOSS, false);
			s = T.get(82);
		}
		// not modal and not waited for: this runs inside an animation
		Alert result = new Alert(Alert.AlertType.INFORMATION, s);
		result.initOwner(stage);
		result.initModality(Modality.NONE);
		result.setTitle(T.get(83));
		result.setHeaderText(null);
		result.show();
		if(statDlg != null) statDlg.setValues();
		quitBtn.setVisible(false);
		B.btnDump.setVisible(false);
		B.clearMarkers();
		G.game_state = Game.GAMEOVER;
		B.spreadCards(true);
	}

	public void exit() {
		// the next start restores a game in progress; the shutdown hook writes Fort.cfg
		if(G.game_state == Game.PLAYING) G.saveGame();
		Platform.exit();
	}
}
