/*
 * Holds every interface string in a table of number, English and German, including the full rules
 * at 39 that the help window shows. The constructor copies the table into a two-row array indexed
 * by language and text number, and get reads from the row of the current language. Numbers missing
 * from the table return null, so callers must use only the listed ones. Changing the language
 * affects only later get calls; text already placed in controls stays until its owner sets it
 * again.
 */
package application;

/**
 * All texts of the game in its two languages, 0 English and 1 German, read by index.
 */
public class Texts {

	// index, English, German; indices not listed hold nothing
	private static final String[][] TEXTS = {
		{"0", "New game", "Neues Spiel"},
		{"1", "Give up this game", "Dieses Spiel aufgeben"},
		{"2", "Statistics", "Statistik"},
		{"3", "Settings", "Einstellungen"},
		{"4", "About", "Über das Spiel"},
		{"5", "Exit", "Beenden"},
		{"7", "Press New to start a game", "Neu drücken, um ein Spiel zu beginnen"},
		{"20", "Loading the saved game ...", "Das gespeicherte Spiel wird geladen ..."},
		{"22", "The card can't go there", "Die Karte kann dort nicht hin"},
		{"25", "Cards dealt - good luck!", "Karten ausgeteilt - viel Glück!"},
		{"39", "The deal\n"
				+ "One ace and one king of each suit are laid out as the bases of the eight dumps: "
				+ "four ace dumps on the left, four king dumps on the right. 21 cards form the "
				+ "garrison, 4 the gate, 8 the wall and the other 63 the bank.\n\n"
				+ "The dumps\n"
				+ "An ace dump is built up in suit from the ace to the king, a king dump down in "
				+ "suit from the king to the ace. The base cards never leave their dumps.\n\n"
				+ "Moves\n"
				+ "The top card of the preview, the gate cards, the wall cards and the top card of "
				+ "a dump (onto the other dump of its suit) may move. Drag a card onto a dump, or "
				+ "double-click it to send it to the dump that takes it. Markers show the cards "
				+ "that can move. A right click shows a card's data.\n\n"
				+ "Refills\n"
				+ "An empty wall slot is filled from the preview, or from the bank when the preview "
				+ "is empty. An empty gate slot is filled from the garrison.\n\n"
				+ "Bank and preview\n"
				+ "A click on the bank turns its top card face up onto the preview. When the bank "
				+ "is empty, the flip button puts the preview back onto the bank, as often as the "
				+ "settings allow.\n\n"
				+ "The end\n"
				+ "The game is won when all 104 cards lie on the dumps. It is lost when the bank is "
				+ "empty, no flips are left and no card can move; giving up counts as a loss.\n\n"
				+ "The score\n"
				+ "1000 points, 10 more for each card on the dumps, 1 less for every 5 seconds. "
				+ "A lost game scores 0.",
			"Das Austeilen\n"
				+ "Ein Ass und ein König jeder Farbe bilden die Basis der acht Ablagen: vier "
				+ "Ass-Ablagen links, vier König-Ablagen rechts. 21 Karten bilden die Garnison, 4 "
				+ "das Tor, 8 die Mauer und die übrigen 63 die Bank.\n\n"
				+ "Die Ablagen\n"
				+ "Eine Ass-Ablage wird in der Farbe vom Ass bis zum König aufwärts gelegt, eine "
				+ "König-Ablage in der Farbe vom König bis zum Ass abwärts. Die Basiskarten bleiben "
				+ "immer liegen.\n\n"
				+ "Züge\n"
				+ "Die oberste Karte der Vorschau, die Karten des Tors und der Mauer und die "
				+ "oberste Karte einer Ablage (auf die andere Ablage ihrer Farbe) dürfen ziehen. "
				+ "Eine Karte auf eine Ablage ziehen, oder doppelt klicken, dann geht sie auf die "
				+ "Ablage, die sie nimmt. Marken zeigen die Karten, die ziehen können. Ein "
				+ "Rechtsklick zeigt die Daten einer Karte.\n\n"
				+ "Nachfüllen\n"
				+ "Ein leerer Platz der Mauer wird aus der Vorschau gefüllt, oder aus der Bank, "
				+ "wenn die Vorschau leer ist. Ein leerer Platz des Tors wird aus der Garnison "
				+ "gefüllt.\n\n"
				+ "Bank und Vorschau\n"
				+ "Ein Klick auf die Bank legt ihre oberste Karte offen auf die Vorschau. Ist die "
				+ "Bank leer, legt der Wende-Knopf die Vorschau zurück auf die Bank, so oft es die "
				+ "Einstellungen erlauben.\n\n"
				+ "Das Ende\n"
				+ "Das Spiel ist gewonnen, wenn alle 104 Karten auf den Ablagen liegen. Es ist "
				+ "verloren, wenn die Bank leer ist, keine Wendung mehr bleibt und keine Karte "
				+ "ziehen kann; Aufgeben zählt als verloren.\n\n"
				+ "Die Punkte\n"
				+ "1000 Punkte, 10 mehr für jede Karte auf den Ablagen, 1 weniger für alle 5 "
				+ "Sekunden. Ein verlorenes Spiel zählt 0."},
		{"41", "A patience game for two decks of cards", "Eine Patience mit zwei Kartenspielen"},
		{"42", "Written in Java with JavaFX", "Geschrieben in Java mit JavaFX"},
		{"43", "Help", "Hilfe"},
		{"44", "Games", "Spiele"},
		{"45", "Won", "Gewonnen"},
		{"46", "Lost", "Verloren"},
		{"47", "Streaks", "Serien"},
		{"48", "Longest winning streak", "Längste Gewinnserie"},
		{"49", "Longest losing streak", "Längste Verlustserie"},
		{"50", "Current streak", "Aktuelle Serie"},
		{"51", "Scores", "Punkte"},
		{"52", "High score", "Höchste Punktzahl"},
		{"53", "Last score", "Letzte Punktzahl"},
		{"54", "Games won", "Gewonnene Spiele"},
		{"55", "Trend (1 won, 0 lost)", "Verlauf (1 gewonnen, 0 verloren)"},
		{"56", "Reset", "Zurücksetzen"},
		{"58", "Undo all moves", "Alle Züge zurücknehmen"},
		{"59", "Undo move", "Zug zurücknehmen"},
		{"60", "Set mark", "Marke setzen"},
		{"61", "Return to mark", "Zur Marke zurückkehren"},
		{"62", "Redo move", "Zug wiederholen"},
		{"63", "Redo all moves", "Alle Züge wiederholen"},
		{"64", "Cards left", "Restkarten"},
		{"65", "Score", "Punkte"},
		{"66", "Flips", "Wendungen"},
		{"67", "Time", "Zeit"},
		{"69", "Game", "Spiel"},
		{"70", "Language", "Sprache"},
		{"71", "Deck", "Kartenbild"},
		{"72", "Card back", "Rückseite"},
		{"73", "Background", "Hintergrund"},
		{"74", "Move markers", "Zugmarken"},
		{"75", "Auto-dump", "Automatisch ablegen"},
		{"76", "Flips allowed", "Erlaubte Wendungen"},
		{"77", "Sound", "Ton"},
		{"78", "Volume (dB)", "Lautstärke (dB)"},
		{"79", "Resizable window", "Fenstergröße änderbar"},
		{"80", "You won! Score: ", "Gewonnen! Punkte: "},
		{"81", "New high score!", "Neue Höchstpunktzahl!"},
		{"82", "Game lost", "Spiel verloren"},
		{"83", "Game over", "Spielende"},
		{"93", "Dump all cards that can go", "Alle passenden Karten ablegen"},
		{"94", "Put the preview back onto the bank", "Die Vorschau zurück auf die Bank legen"},
		{"99", "Saved game restored", "Gespeichertes Spiel wiederhergestellt"},
	};

	/**
	 * Row 0 is English and row 1 German, matching the item order of the settings language box.
	 * There are 100 slots because the highest number used is 99, and gaps such as 6 and 8 to 19
	 * stay null.
	 */
	String[][] texts = new String[2][100];
	/**
	 * Starts in English; any value other than 0 or 1 makes get throw
	 * ArrayIndexOutOfBoundsException.
	 */
	int lang = 0;

	public Texts() {
		// Each table row fills both languages at the same index, so every listed number has a text
		// in both languages.
		for(String[] t : TEXTS) {
			// The index is parsed from column 0, so "39" goes to slot 39; a repeated number would
			// let the later row overwrite the earlier one, and a number of 100 or more would throw
			// here.
			int ix = Integer.parseInt(t[0]);
			texts[0][ix] = t[1];
			texts[1][ix] = t[2];
		}
	}

	/**
	 * Only stores the number; SettingsDlg.setTexts and the help button re-read their strings
	 * themselves afterwards.
	 */
	public void setLang(int ix) {
		lang = ix;
	}

	/**
	 * Returns null for numbers with no entry, such as 6 or 40; it never throws for 0 to 99 while
	 * lang is 0 or 1.
	 */
	public String get(int ix) {
		return texts[lang][ix];
	}
}
