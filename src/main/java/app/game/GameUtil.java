package app.game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.Message;

import telnetra.wireless.messaging.MessageConnection;
import billing.SmsBilling;

/**
 * The game's canvas and its shared helpers: text, drawing, resources, named flags and values, the
 * game state, and the script operations that scenes run.
 */
public final class GameUtil extends Canvas implements Runnable {
	private static final String[] FIRST_MENU = { "Vào trò chơi", "Trợ giúp", "Thoát" };
	/** The keys of quick slots 0-5 of the shown page. */
	private static final String SLOT_KEYS = "1379*#";

	static String basePath = "";
	static ImageCache imageCache = new ImageCache();
	static AnimatedSprite cursorSprite;
	/** Frame image behind text menu rows; this build draws plain bars, so it stays null. */
	static Image altFrame;
	private static ResourcePack pack;
	private static String[] tips;

	static Scene player;
	static int money;
	static int experience;
	static int rage;
	static int achievementPoints;
	/** the player's inventory */
	static Vector bag = new Vector();
	/** the temporary list a menu shows; emptied when the menu stack empties */
	static Vector bagItems = new Vector();
	static boolean locked;
	static int lockTimer;
	static boolean gamePaused;
	static int freezeTicks;
	static boolean inputLocked;
	static int animTick;
	static ItemTracker itemTracker;
	/** True while a scene loads; the screen shows a tip. */
	static boolean loading;
	private static Vector effects = new Vector();
	private static Random random = new Random();
	private static Vector flagNames = new Vector();
	private static Vector flagData = new Vector();

	private PageMenu firstMenu;
	private static Scene choiceScene;
	private static int choiceBase;
	private boolean running = true;

	public GameUtil() {
		setFullScreenMode(true);
		GameCanvas.init(getWidth(), getHeight(), Font.getDefaultFont());
		// Empty tip lines keep their place, so showHint ids stay line numbers; only non-empty ones
		// go to Credits.
		tips = split(replaceChar(readText("/tip.txt"), '\r'), '\n');
		for (int i = 0; i < tips.length; i++) {
			if (tips[i].length() > 0) {
				Credits.addText(tips[i]);
			}
		}
		Gem.setDataSource("/item.txt");
		Gem.dropTable = new DataTable("/drop.txt");
		Gem.effectTable = new DataTable("/effect.txt");
		ExpTable.table = new DataTable("/exp.txt");
		Quest.load("/quest.txt");
		Achievements.init("/ach.txt");
		ItemInfo.load("/skill.txt");
		Scene.stringTable = new DataTable("/monster.txt");
		Scene.classTable = new DataTable("/class.txt");
		ElementTable.table = new DataTable("/element.txt");
		WorldState.table = new DataTable("/world.txt");
		// Sized from the item table's row count as it stands now, so this must follow the table
		// loads above.
		itemTracker = new ItemTracker(Gem.gemTable.rowCount);
		// quick slot elements named S0 show page 0, S1 page 1; a set flag hides them
		initFlag("S0", 0);
		initFlag("S1", 1);
		cursorSprite = new AnimatedSprite("/cursor.png", "/cursor.act", 0);

		player = new Scene();
		player.loadSprite("/hero.png", "/hero.act", 0);
		player.imagePrefix = "arm";
		player.level = 1;
		// Class row ItemRegistry.current holds the base stats: column 1 hp, 2 mp, 3 attack, 4
		// defense; a missing row gives zeros.
		player.hp = player.maxHp = Scene.classTable.getInt(ItemRegistry.current, 1);
		player.mp = player.maxMp = Scene.classTable.getInt(ItemRegistry.current, 2);
		player.attack = Scene.classTable.getInt(ItemRegistry.current, 3);
		player.defense = Scene.classTable.getInt(ItemRegistry.current, 4);
		DataTable start = new DataTable("/start.txt");
		for (int i = 0; i < start.rowCount; i++) {
			// Each /start.txt int row is an id and a count; row i's two strings come from text
			// tables 0 and 1.
			Gem.createGems(start.getInt(i, 0), start.getInt(i, 1), start.getString(0, i), start.getString(1, i));
		}

		firstMenu = new PageMenu(0, 0, null, FIRST_MENU, 0);
		firstMenu.highlight(0, 0);
		// The first menu sits at index 0, which keyPressed never removes.
		PageMenu.add(firstMenu);
		// The tick thread starts last, because step() reads the tables and the player set up
		// above.
		new Thread(this).start();
	}

	// ---------- the canvas ----------

	public void run() {
		// the steps run in the event thread, between the keys and the paints
		Runnable tick = new Runnable() {
			public void run() {
				step();
			}
		};
		// Aims at one tick per 80 ms but always sleeps at least 10 ms; a tick that took 75 ms
		// sleeps 10, not 5.
		while (running) {
			long start = System.currentTimeMillis();
			if (XMidlet.display != null) {
				// The tick is skipped until the display is set; repaint still runs.
				XMidlet.display.callSerially(tick);
			}
			repaint();
			long left = 80 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(left > 10 ? left : 10);
			} catch (InterruptedException e) {
				// An interrupt ends the loop for good.
				return;
			}
		}
	}

	/** One tick of the game: effects, cooldowns, notices, achievements and the level. */
	static void step() {
		// Counts on while paused, so the animation clock keeps going while the rest halts.
		animTick++;
		if (gamePaused) {
			return;
		}
		// Walks backwards, so removing a finished effect does not skip the next one.
		for (int i = effects.size() - 1; i >= 0; i--) {
			Effect effect = (Effect) effects.elementAt(i);
			effect.update();
			if (effect.finished) {
				effects.removeElementAt(i);
			}
		}
		for (int i = 0; i < ItemInfo.cooldownLeft.length; i++) {
			if (ItemInfo.cooldownLeft[i] > 0) {
				ItemInfo.cooldownLeft[i]--;
			}
		}
		if (player.castTimer > 0) {
			player.castTimer--;
		}
		if (lockTimer > 0) {
			lockTimer--;
		}
		if (freezeTicks > 0) {
			freezeTicks--;
		}
		Notice.update();
		Achievements.checkUnlocks();
		// A while loop, so a large gain climbs several levels in one tick, each with its notice.
		// It ends only once expForLevel exceeds experience.
		while (experience >= ExpTable.expForLevel(player.level)) {
			player.level++;
			Notice.show("Lên cấp " + player.level, 0xFFF000);
		}
	}

	protected void paint(Graphics g) {
		// Resets any clip left by earlier drawing before the clear.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if (loading) {
			Credits.draw(g);
			return;
		}
		// The draw order is the stacking order: menus, effects, banner, notices, dialog, then the
		// payment wait box on top.
		PageMenu.paintAll(g);
		for (int i = 0; i < effects.size(); i++) {
			Effect effect = (Effect) effects.elementAt(i);
			effect.drawCurrent(g, effect.posX, effect.posY);
		}
		Banner.draw(g);
		Notice.draw(g);
		if (Dialog.current != null) {
			Dialog.current.draw(g);
		}
		if (AppConfig.loading) {
			String wait = "Đang gửi tin nhắn...";
			drawPanel(g, 10, GameCanvas.screenHeight / 2 - 12, GameCanvas.screenWidth - 20, 24);
			g.setColor(0xFFFFFF);
			drawText(g, wait, (GameCanvas.screenWidth - textWidth(wait)) / 2, GameCanvas.screenHeight / 2 - GameCanvas.fontCharWidth / 2, 0);
		}
	}

	/**
	 * Key ids PageMenu reads: 1 up, 2 down, 3 left, 4 right, 5 fire, 6 and 7 the soft keys, 48-57
	 * the digits, 42 and 35 * and #. An open dialog takes the key first; else the top menu, which
	 * closes when it answers false; 1, 3, 7, 9, * and # use the quick slots of the shown page.
	 */
	protected void keyPressed(int keyCode) {
		int key = keyCode;
		// Codes -6 and -7 are taken as the soft keys and become ids 6 and 7.
		if (keyCode == -6) {
			key = 6;
		} else if (keyCode == -7) {
			key = 7;
		} else if ((keyCode < 48 || keyCode > 57) && keyCode != KEY_STAR && keyCode != KEY_POUND) {
			switch (getGameAction(keyCode)) {
			case UP:
				key = 1;
				break;
			case DOWN:
				key = 2;
				break;
			case LEFT:
				key = 3;
				break;
			case RIGHT:
				key = 4;
				break;
			case FIRE:
				key = 5;
				break;
			default:
				return;
			}
		}
		// A dialog swallows the key, so no menu or quick slot sees it.
		if (Dialog.current != null) {
			Dialog.key();
			return;
		}
		PageMenu top = PageMenu.current();
		if (top != null && !top.handleKey(key) && PageMenu.currentIndex > 0) {
			PageMenu.remove(PageMenu.currentIndex);
		}
		// the keys the menus leave free use the six slots of the shown page
		int slot = SLOT_KEYS.indexOf(key);
		// indexOf reads the key as a character code: '1' is 49, so KEY_NUM1 gives slot 0 and '#'
		// (35) gives slot 5. The ids 1-7 never match. This runs even when a menu used the key.
		if (slot != -1) {
			Slot.activate(slot);
		}
		Banner.dismiss(key);
	}

	public static void onPause() {
		gamePaused = true;
	}

	/** A plain text menu's choice: the first menu's, or a choice menu a script opened. */
	public final void select(PageMenu menu, int index) {
		if (menu == firstMenu) {
			if (index == 0) {
				open("main");
			} else if (index == 1) {
				PageMenu.setItemText(0, "&H", 0, 0, true, 0, 0);
			} else {
				// Stops the tick loop before the midlet is destroyed.
				running = false;
				XMidlet.instance.notifyDestroyed();
			}
			return;
		}
		// Closed first, because removing the top menu afterwards would remove a menu the action
		// opened.
		PageMenu.remove(PageMenu.currentIndex);
		// Row i runs action choiceBase + i; with base 20, the third row runs 22.
		choiceScene.setAction(choiceBase + index);
	}

	/** A scene becomes the one shown: its action 8 runs. */
	public final void show(Scene scene) {
		scene.setAction(8);
	}

	// ---------- script operations ----------

	/**
	 * Runs one script line: a three-character operation and its arguments, comma-separated.
	 * "000name" reads a value: a stat of the player, else the named flag (mode 0) or value (mode
	 * 1). Every other operation returns 0.
	 */
	public static int evaluate(String line, int mode, Scene scene) {
		// Null, empty, or shorter than the three-letter operation: nothing runs and the result is
		// 0.
		if (line == null || line.length() < 3) {
			return 0;
		}
		String op = line.substring(0, 3);
		String[] args = split(line.substring(3), ',');
		String first = args.length > 0 ? args[0] : "";
		// 9898998 when the first argument is absent or not a number.
		int n = parseInt(first);
		// sel, stp, foc, mov, scr, txt, act, clm, abn and ach read owner, so they need a scene
		// whose owner is set.
		PageMenu owner = scene == null ? null : scene.owner;
		if (op.equals("000")) {
			return valueOf(first, mode);
		} else if (op.equals("sel")) {
			owner.selectItem(n);
		} else if (op.equals("stp")) {
			step(owner, args);
		} else if (op.equals("foc")) {
			// a list element gets its menu only once it has entries; until then it takes no focus
			if (n == -1 || ((Sprite) scene.frames[scene.frameIndex].elements.elementAt(n)).menu != null) {
				owner.focusItem(n);
			}
		} else if (op.equals("mov")) {
			owner.moveCursor(n);
		} else if (op.equals("scr")) {
			// Relative: n rows from the cursor.
			owner.scrollTo(owner.cursor + n);
		} else if (op.equals("txt")) {
			// Needs at least four arguments (index, text, two ints); a fifth is optional and
			// defaults to 0.
			PageMenu.setItemText(n, args[1], parseInt(args[2]), parseInt(args[3]), true, owner.cursor, args.length > 4 ? parseInt(args[4]) : 0);
		} else if (op.equals("act")) {
			scene.setAction(n + owner.selectedIndex);
		} else if (op.equals("opn")) {
			open(first);
		} else if (op.equals("cls")) {
			PageMenu.remove(PageMenu.currentIndex);
		} else if (op.equals("mnu")) {
			// The first argument is the action base and every later one is a row, so the base must
			// be present.
			String[] items = new String[args.length - 1];
			System.arraycopy(args, 1, items, 0, items.length);
			PageMenu menu = new PageMenu(0, 0, null, items, 0);
			menu.highlight(0, 0);
			// Only one choice menu is tracked; a second mnu before the first is answered replaces
			// the scene and base.
			choiceScene = scene;
			choiceBase = n;
			PageMenu.add(menu);
		} else if (op.equals("knd")) {
			PageMenu.listKind = n;
		} else if (op.equals("pag")) {
			// Flips between page 0 and page 1 and sets the flag of the page left so its elements
			// hide; offset 1 sets S0 to 1 and S1 to 0.
			Slot.offset = 1 - Slot.offset;
			setFlag("S0", Slot.offset);
			setFlag("S1", 1 - Slot.offset);
		} else if (op.equals("kil")) {
			// With no argument, a random monster row is picked.
			defeat(first.length() == 0 ? randomInt(0, Scene.stringTable.rowCount) : n);
		} else if (op.equals("lot")) {
			loot(first, parseInt(args[1]), parseInt(args[2]));
		} else if (op.equals("qst")) {
			int id = Quest.getReadyFor(n);
			// -1, or a quest already past state 0, means there is nothing to hand out.
			if (id == -1 || Quest.getState(id) != 0) {
				showMessage("Chưa có nhiệm vụ mới");
			} else {
				Quest.setProgress(id, 0);
				Quest.accept(id);
			}
		} else if (op.equals("clm") || op.equals("abn")) {
			// The cursor must point at an active quest; otherwise nothing happens.
			if (ListUtil.isInvalid(owner.cursor, Quest.activeQuests)) {
				return 0;
			}
			int id = ((int[]) Quest.activeQuests.elementAt(owner.cursor))[0];
			// a claimed quest leaves the list, so its reward is paid once
			if (op.equals("abn") || Quest.claimReward(id) == 0) {
				Quest.abandon(id);
			}
		} else if (op.equals("ach")) {
			Achievements.claimReward(owner.cursor);
		} else if (op.equals("unt")) {
			// Goes to the first free slot of the shown page, or over its first slot if none is
			// free.
			Slot.placeUnit(freeSlot(), new ItemInfo(PageMenu.currentItemId));
		} else if (op.equals("shp")) {
			// Replaces whatever list the menu showed with the current world's goods.
			bagItems.removeAllElements();
			Gem[] goods = WorldState.get(WorldState.currentId).gems;
			for (int i = 0; i < goods.length; i++) {
				bagItems.addElement(goods[i]);
			}
		} else if (op.equals("pay")) {
			pay();
		} else if (op.equals("lnk")) {
			XMidlet.openLink(AppConfig.linkUrl);
		} else if (op.equals("use") || op.equals("cmb") || op.equals("skt") || op.equals("upg") || op.equals("crd")) {
			useItem(op);
		}
		// Every operation except 000 returns 0, so used as a condition it reads as false.
		return 0;
	}

	private static int valueOf(String name, int mode) {
		if (name.equals("hp")) {
			return player.hp;
		} else if (name.equals("mp")) {
			return player.mp;
		} else if (name.equals("maxHp")) {
			return player.maxHp;
		} else if (name.equals("maxMp")) {
			return player.maxMp;
		} else if (name.equals("attack")) {
			return player.attack;
		} else if (name.equals("defense")) {
			return player.defense;
		} else if (name.equals("level")) {
			return player.level;
		} else if (name.equals("money")) {
			return money;
		} else if (name.equals("exp")) {
			return experience;
		} else if (name.equals("expNext")) {
			return ExpTable.expForLevel(player.level);
		}
		// Player stats take precedence, so a flag or value with a stat's name is never read here.
		return mode == 0 ? getFlag(name) : getValue(name);
	}

	/** Moves the pointer by args[0] steps through the element indexes that follow, wrapping. */
	private static void step(PageMenu menu, String[] args) {
		// Needs at least one index after the step, since count 0 makes the modulo divide by zero.
		int count = args.length - 1;
		int at = 0;
		for (int i = 0; i < count; i++) {
			// A selection not in the list counts as the first entry; if an index appears twice,
			// the last one wins.
			if (parseInt(args[i + 1]) == menu.selectedIndex) {
				at = i;
			}
		}
		// Adding count keeps a step of -1 from going negative. With indexes 3,5,7 and 7 selected,
		// step 1 gives 3 and step -1 gives 5.
		menu.selectItem(parseInt(args[1 + (at + parseInt(args[0]) + count) % count]));
	}

	/** Opens the scene of name.act and name.ms, showing a tip while it loads. */
	private static void open(String name) {
		loading = true;
		Credits.wrap();
		XMidlet.canvas.repaint();
		// Forces the tip onto the screen now, since the load below blocks until it is done.
		XMidlet.canvas.serviceRepaints();
		PageMenu.add(new PageMenu(null, name, 0, 0));
		loading = false;
		// Focus is set only after the new menu is on the stack.
		PageMenu.refreshFocus();
	}

	/** Counts the kill and advances the accepted quests that hunt this monster. */
	private static void defeat(int monster) {
		// Every kill counts, even one that no quest hunts.
		Achievements.killCount++;
		for (int i = 0; i < Quest.activeQuests.size(); i++) {
			int id = ((int[]) Quest.activeQuests.elementAt(i))[0];
			// Only quests in state 1 advance. Column 2 is the monster and column 3 the count
			// needed; reaching the count sets state 2, which stops further progress.
			if (Quest.data.getInt(id, 2) == monster && Quest.getState(id) == 1) {
				Quest.setProgress(id, Quest.getProgress(id) + 1);
				if (Quest.getProgress(id) >= Quest.data.getInt(id, 3)) {
					Quest.setState(id, 2);
				}
			}
		}
		showMessage("Đánh bại " + Scene.stringTable.getString(0, monster));
	}

	/** A random item of the grades joined by '+' and level range goes into the bag. */
	private static void loot(String grades, int minLevel, int maxLevel) {
		if (Gem.isBagFull()) {
			showMessage("Túi đồ đã đầy");
			return;
		}
		int id = Gem.pickRandomId(grades, minLevel, maxLevel);
		// No item fits the grades and levels: nothing is given and no message shows.
		if (id == -1) {
			return;
		}
		Gem.createGems(id, 1, null, null);
		// Only items whose column 1 is 1 count toward the achievement item count.
		if (Gem.gemTable.getInt(id, 1) == 1) {
			Achievements.itemCount++;
		}
		showMessage("Nhận được " + Gem.gemTable.getString(0, id));
	}

	/** Uses the bag item under the grid cursor; stones go into the gear under it. */
	private static void useItem(String op) {
		Gem gem = Gem.pickRandom(PageMenu.listKind, bag);
		if (gem == null) {
			return;
		}
		if (op.equals("use")) {
			// Type 0 items are used up one at a time; type 1 gear leaves the bag when it is put
			// on, and only at or above its level.
			if (gem.type == 0) {
				Gem.applyGem(player, gem);
				Gem.consumeOne(gem.index);
			} else if (gem.type == 1 && player.level < gem.minLevel) {
				// as a quick slot refuses it
				showMessage("Cấp bậc chưa đủ");
			} else if (gem.type == 1) {
				bag.removeElement(gem);
				Gem.applyGem(player, gem);
			} else {
				showMessage("Không thể sử dụng");
			}
		} else if (op.equals("cmb")) {
			Gem.combine(gem, gem.index);
		} else if (op.equals("crd")) {
			Slot.placeCard(freeSlot(), gem);
		} else {
			// grade 11 stones go into a socket, grade 12 stones upgrade
			Gem stone = null;
			for (int i = 0; i < bag.size() && stone == null; i++) {
				// Takes the first stone of the wanted grade in bag order.
				if (((Gem) bag.elementAt(i)).grade == (op.equals("skt") ? 11 : 12)) {
					stone = (Gem) bag.elementAt(i);
				}
			}
			if (gem.type != 1 || stone == null) {
				showMessage("Cần trang bị và đá");
				return;
			}
			if (op.equals("skt")) {
				if (gem.countEmptySockets() == 0) {
					showMessage("Không còn lỗ khảm");
					return;
				}
				gem.socketGem(stone.itemId);
			} else {
				gem.applyBonusBits(stone.itemId);
			}
			// The stone is spent by its bag position only after it was applied.
			Gem.consumeOne(bag.indexOf(stone));
			showMessage("Thành công: " + gem.name);
		}
		// Not reached on the refusals above that return early.
		PageMenu.refreshFocus();
	}

	/** The first empty quick slot of the shown page, else the page's first slot. */
	private static int freeSlot() {
		// The slots split into two equal pages; with 12 slots, page 1 spans 6-11.
		int page = Slot.slots.length / 2;
		for (int i = Slot.offset * page; i < (Slot.offset + 1) * page; i++) {
			if (Slot.slots[i] == null) {
				return i;
			}
		}
		// When the page is full, its first slot is overwritten.
		return Slot.offset * page;
	}

	/** Sends the payment SMS while a wait text shows; the operator's answer reaches Callback. */
	private static void pay() {
		// Both are set before the thread starts, so the next paint already shows the wait box.
		AppConfig.loading = true;
		inputLocked = true;
		// Sending blocks, so it runs on its own thread, not the event or tick thread.
		new Thread() {
			public void run() {
				boolean paid = false;
				try {
					Message message = SmsBilling.newMessage(AppConfig.smsNumber, AppConfig.smsText);
					MessageConnection.send(message);
					paid = SmsBilling.answer(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
				new Callback().onResult(paid);
				inputLocked = false;
				// Reports loginDone as Callback left it, not the local paid.
				showMessage(AppConfig.loginDone ? "Thanh toán thành công" : "Thanh toán không thành công");
			}
		}.start();
	}

	// ---------- named flags and values ----------

	private static int[] entry(String name) {
		// Creates a zeroed entry on first use; the getters never create one.
		int i = flagIndex(name);
		if (i == -1) {
			flagNames.addElement(name);
			// [0] is the flag and [1] the value; the two vectors grow together, so one index names
			// both.
			flagData.addElement(new int[2]);
			i = flagNames.size() - 1;
		}
		return (int[]) flagData.elementAt(i);
	}

	static int flagIndex(String name) {
		return flagNames.indexOf(name);
	}

	/** Sets the flag and clears its value. */
	static void initFlag(String name, int flag) {
		int[] e = entry(name);
		e[0] = flag;
		e[1] = 0;
	}

	static void setFlag(String name, int flag) {
		entry(name)[0] = flag;
	}

	static int getFlag(String name) {
		int i = flagIndex(name);
		return i == -1 ? 0 : ((int[]) flagData.elementAt(i))[0];
	}

	static int getValue(String name) {
		int i = flagIndex(name);
		return i == -1 ? 0 : ((int[]) flagData.elementAt(i))[1];
	}

	static void setValue(String name, int value) {
		entry(name)[1] = value;
	}

	static boolean isFlagSet(String line, Scene scene) {
		// Any nonzero result counts as set, including a stat read through 000.
		return evaluate(line, 0, scene) != 0;
	}

	// ---------- game state ----------

	/** Uses of item i so far. */
	static int getStat(int i) {
		return itemTracker.count(i);
	}

	static boolean canAct() {
		return !gamePaused && freezeTicks <= 0 && player.hp > 0;
	}

	static void showMessage(String text) {
		Notice.show(text, 0xFFFFFF);
	}

	static void showHint(int id) {
		// Ids past the last tip are ignored; the id must not be negative.
		if (id < tips.length) {
			showMessage(tips[id]);
		}
	}

	static void addEffect(Effect effect) {
		effects.addElement(effect);
	}

	// ---------- text ----------

	static int textWidth(String text) {
		return GameCanvas.font.stringWidth(text);
	}

	static int charWidth(char c) {
		return GameCanvas.font.charWidth(c);
	}

	static void drawChar(Graphics g, char c, int x, int y, int anchor) {
		// Anchor 0 stands for top-left.
		g.drawChar(c, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	static void drawText(Graphics g, String text, int x, int y, int anchor) {
		g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	/** color is an index of ColoredText.palette, or an RGB value past it. */
	static void drawValueText(Graphics g, String text, int x, int y, int color) {
		// Values below the palette length are palette indexes, so 3 picks palette[3], never RGB
		// 0x000003.
		g.setColor(color < ColoredText.palette.length ? ColoredText.palette[color] : color);
		drawText(g, text, x, y, 0);
	}

	/** drawValueText over a dark shadow. */
	static void drawLabel(Graphics g, String text, int x, int y, int color) {
		g.setColor(0);
		// The shadow is one pixel down and right and is drawn first, so the text lies on top.
		drawText(g, text, x + 1, y + 1, 0);
		drawValueText(g, text, x, y, color);
	}

	static String[] wrapText(String text, int maxWidth) {
		return splitLines(text, maxWidth, '|');
	}

	/**
	 * Splits at sep, then wraps each piece to maxWidth after its last space; no character but sep
	 * is dropped, so the lines together hold the text's characters in order.
	 */
	static String[] splitLines(String text, int maxWidth, char sep) {
		String[] pieces = split(text, sep);
		Vector lines = new Vector();
		for (int p = 0; p < pieces.length; p++) {
			String piece = pieces[p];
			int start = 0;
			int space = -1;
			int width = 0;
			for (int i = 0; i < piece.length(); i++) {
				char c = piece.charAt(i);
				width += charWidth(c);
				if (c == ' ') {
					space = i;
				}
				// i > start keeps at least one character per line, so a glyph wider than maxWidth
				// still gets its own line.
				if (width > maxWidth && i > start) {
					// Breaks after the last space, which stays at the line's end; with no space,
					// it breaks before the overflowing character. With 6-pixel glyphs, maxWidth 30
					// and "abc defg", 'e' overflows, "abc " is cut, and "de" carries width 12.
					int end = space >= start ? space + 1 : i;
					lines.addElement(piece.substring(start, end));
					start = end;
					space = -1;
					// Remeasured from the new start, since the carried characters begin the next
					// line.
					width = textWidth(piece.substring(start, i + 1));
				}
			}
			// The rest always closes the piece, so an empty piece gives an empty line.
			lines.addElement(piece.substring(start));
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** The text without any c. */
	static String replaceChar(String text, char c) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != c) {
				sb.append(text.charAt(i));
			}
		}
		return sb.toString();
	}

	/** The pieces between each c, empty ones kept; none for "" and null for null. */
	static String[] split(String text, char c) {
		if (text == null) {
			return null;
		}
		Vector pieces = new Vector();
		int start = 0;
		// The length test gives "" no pieces; otherwise i == length closes the last piece, so
		// "a,,b" gives a, "", b and "a," gives a, "".
		for (int i = 0; i <= text.length() && text.length() > 0; i++) {
			if (i == text.length() || text.charAt(i) == c) {
				pieces.addElement(text.substring(start, i));
				start = i + 1;
			}
		}
		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}

	/** 9898998 when text is not a number. */
	static int parseInt(String text) {
		try {
			// trim lets " 12" read as 12; a null text throws here and also returns the marker.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 9898998;
		}
	}

	/** value kept within -bound..bound */
	static int limit(int value, int bound) {
		// Assumes bound >= 0; limit(-20, 5) is -5.
		return max(-bound, min(value, bound));
	}

	static int sign(int value) {
		return value > 0 ? 1 : value < 0 ? -1 : 0;
	}

	static int min(int a, int b) {
		return a < b ? a : b;
	}

	static int max(int a, int b) {
		return a > b ? a : b;
	}

	/** value of total mapped onto range */
	static int scale(int value, int total, int range) {
		// Zero total gives 0 instead of a division error; scale(30, 120, 40) is 10. It truncates,
		// and value * range can overflow int.
		return total == 0 ? 0 : value * range / total;
	}

	/** percent of value */
	static int scaleValue(int value, int percent) {
		// Truncates: scaleValue(250, 15) is 37.
		return value * percent / 100;
	}

	/** from included, to excluded */
	static int randomInt(int from, int to) {
		// An empty or reversed range returns from, since Random.nextInt needs a positive bound.
		return to <= from ? from : from + random.nextInt(to - from);
	}

	// ---------- drawing ----------

	static void fillRect(Graphics g, int x, int y, int width, int height) {
		g.setColor(0x1C3050);
		g.fillRect(x, y, width, height);
	}

	static void drawPanel(Graphics g, int x, int y, int width, int height) {
		fillRect(g, x, y, width, height);
		g.setColor(0xB0A070);
		// One less than the size, since drawRect outlines one pixel more than it is given.
		g.drawRect(x, y, width - 1, height - 1);
	}

	/** Icon id of the 16x16 sheet of kind (0 items, 1 skills), read from the pack. */
	static void drawIcon(Graphics g, int kind, int id, int x, int y) {
		Image sheet = loadImage("/icon" + kind + ".png", 1);
		// A missing sheet or an id past its whole 16x16 cells draws nothing; partial cells at the
		// right or bottom edge do not count.
		if (sheet == null || id < 0 || id >= (sheet.getWidth() / 16) * (sheet.getHeight() / 16)) {
			return;
		}
		int columns = sheet.getWidth() / 16;
		// Ids run row by row: with 8 columns, id 10 is at (32, 16).
		drawRegion(g, sheet, (id % columns) * 16, (id / columns) * 16, 16, 16, x, y, 0, false);
	}

	/** A region drawn with a MIDP transform (0-7); fit cuts the region to the image first. */
	static void drawRegion(Graphics g, Image image, int sx, int sy, int width, int height, int x, int y, int transform, boolean fit) {
		if (image == null) {
			return;
		}
		if (fit) {
			// Cut to the image, since MIDP drawRegion throws IllegalArgumentException for a source
			// area outside it.
			width = min(width, image.getWidth() - sx);
			height = min(height, image.getHeight() - sy);
			if (width <= 0 || height <= 0) {
				return;
			}
		}
		g.drawRegion(image, sx, sy, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	static void drawRegionClipped(Graphics g, Image image, int sx, int sy, int width, int height, int x, int y, int transform, Bounds clip) {
		if (clip != null) {
			// clipRect intersects the current clip; afterwards the full-screen clip is restored,
			// whatever was set before.
			g.clipRect(clip.x, clip.y, clip.width, clip.height);
		}
		drawRegion(g, image, sx, sy, width, height, x, y, transform, true);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/** Transforms 4-7 swap width and height. */
	static boolean isRotated(int transform) {
		return transform >= 4;
	}

	static boolean intersects(int x, int y, int width, int height, int x2, int y2, int width2, int height2) {
		// Edges that only touch do not count as overlap.
		return x < x2 + width2 && x + width > x2 && y < y2 + height2 && y + height > y2;
	}

	static int offsetFromBottom(int height, int offset) {
		return height - offset;
	}

	// ---------- resources ----------

	static byte[] readFile(String name) {
		InputStream in = GameUtil.class.getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	/** Mode 0 reads the jar, mode 1 the resource pack. */
	static byte[] readData(String path, int mode) {
		if (mode == 1) {
			if (pack == null) {
				// The pack opens on the first mode-1 read and is kept.
				pack = new ResourcePack("/res.pak");
			}
			return pack.read(path);
		}
		return readFile(path);
	}

	static String readText(String name) {
		return utf8(readFile(name));
	}

	private static String utf8(byte[] data) {
		try {
			return data == null ? null : new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	static Image loadImage(String path, int mode) {
		return imageCache.load(path, mode);
	}

	/**
	 * Reads an .act file: "img" image names, "prt" image x y w h, "frm" opens a frame, "pla" part x
	 * y transform, "hit" and "col" boxes, "ele" type;layer;name;text;x;y;w;h, "seq" frame ids,
	 * "met" a note. Null when the file is missing.
	 */
	static SpriteData loadSpriteData(String path, int mode) {
		String text = utf8(readData(path, mode));
		if (text == null) {
			return null;
		}
		String[] lines = split(replaceChar(text, '\r'), '\n');
		SpriteData data = new SpriteData();
		Vector parts = new Vector();
		Vector frames = new Vector();
		Vector placements = new Vector();
		Vector sequences = new Vector();
		SpriteData.Frame frame = null;
		for (int i = 0; i < lines.length; i++) {
			// Lines shorter than the three-letter key, and '#' comments, are skipped.
			if (lines[i].length() < 3 || lines[i].startsWith("#")) {
				continue;
			}
			String key = lines[i].substring(0, 3);
			// ele fields split at ';' so names and texts can hold spaces; the rest split at single
			// spaces, so a double space gives an empty field that parses to 9898998.
			String[] v = split(lines[i].substring(3).trim(), key.equals("ele") ? ';' : ' ');
			if (key.equals("img")) {
				data.imageNames = v;
			} else if (key.equals("met")) {
				data.meta = lines[i].substring(3).trim();
			} else if (key.equals("prt")) {
				Bounds part = bounds(v, 1);
				// The first prt field is the image index; the next four are the rectangle.
				part.imageIndex = (byte) parseInt(v[0]);
				parts.addElement(part);
			} else if (key.equals("frm")) {
				// pla, hit, col and ele lines belong to the last frm above them, so a frm must
				// come first.
				frame = new SpriteData.Frame();
				frames.addElement(frame);
				// placements runs parallel to frames: entry f collects frame f's pla lines.
				placements.addElement(new Vector());
			} else if (key.equals("pla")) {
				short[] placement = new short[4];
				for (int k = 0; k < 4; k++) {
					// Part index, x, y and transform, each cast to short.
					placement[k] = (short) parseInt(v[k]);
				}
				((Vector) placements.lastElement()).addElement(placement);
			} else if (key.equals("hit")) {
				frame.hitBox = bounds(v, 0);
			} else if (key.equals("col")) {
				frame.collisionBox = bounds(v, 0);
			} else if (key.equals("ele")) {
				Sprite element = new Sprite();
				element.type = parseInt(v[0]);
				element.layer = parseInt(v[1]);
				element.name = v[2];
				element.text = v[3];
				element.bounds = bounds(v, 4);
				frame.elements.addElement(element);
			} else if (key.equals("seq")) {
				SpriteData.Sequence sequence = new SpriteData.Sequence();
				sequence.frameIds = new int[v.length];
				for (int k = 0; k < v.length; k++) {
					sequence.frameIds[k] = parseInt(v[k]);
				}
				sequences.addElement(sequence);
			}
		}
		data.parts = new Bounds[parts.size()];
		parts.copyInto(data.parts);
		data.frames = new SpriteData.Frame[frames.size()];
		frames.copyInto(data.frames);
		// Placements are filled in only after every line is read, since a frame's pla lines follow
		// its frm.
		for (int f = 0; f < data.frames.length; f++) {
			Vector list = (Vector) placements.elementAt(f);
			data.frames[f].placements = new short[list.size()][];
			list.copyInto(data.frames[f].placements);
		}
		data.sequences = new SpriteData.Sequence[sequences.size()];
		sequences.copyInto(data.sequences);
		return data;
	}

	private static Bounds bounds(String[] v, int at) {
		return new Bounds(parseInt(v[at]), parseInt(v[at + 1]), parseInt(v[at + 2]), parseInt(v[at + 3]));
	}

	/** A .ms script: ":a" files the lines that follow under action a. Null when it is missing. */
	static String[][] loadScript(String path) {
		String text = readText(path);
		if (text == null) {
			return null;
		}
		String[] lines = split(replaceChar(text, '\r'), '\n');
		Vector actions = new Vector();
		Vector current = null;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith(":")) {
				int action = parseInt(lines[i].substring(1));
				// Actions are indexed by number and gaps become empty actions, so ":3" alone gives
				// empty actions 0-2. A repeated header adds to the same action.
				while (actions.size() <= action) {
					actions.addElement(new Vector());
				}
				current = (Vector) actions.elementAt(action);
			} else if (lines[i].length() > 0 && current != null) {
				current.addElement(lines[i]);
			}
		}
		String[][] script = new String[actions.size()][];
		for (int a = 0; a < script.length; a++) {
			Vector list = (Vector) actions.elementAt(a);
			script[a] = new String[list.size()];
			list.copyInto(script[a]);
		}
		return script;
	}
}
