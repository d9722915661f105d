package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A menu widget that works in one of three modes ({@link #mode}):
 * <ul>
 *   <li><b>text</b>: a vertical list of text items, scrolled with the keys.</li>
 *   <li><b>scene</b>: a {@link Scene} whose sprites are the menu entries.</li>
 *   <li><b>grid</b>: a {@code columns} x {@code totalRows} grid of {@link Gem}
 *       cells, showing {@link #visibleRows} rows at a time.</li>
 * </ul>
 *
 * <p>Live menus are kept as a stack in the static {@link #instances} Vector;
 * {@link #currentIndex} is the one that receives input. {@link #paintAll(Graphics)}
 * draws every menu, the active one last.
 */
public final class PageMenu {

	/** Menu modes. */
	private static final int MODE_TEXT = 0;
	private static final int MODE_SCENE = 1;
	private static final int MODE_GRID = 2;

	/** Stack of live menus. */
	static Vector instances = new Vector();
	/** Index of the active menu in {@link #instances}. */
	static int currentIndex = 0;

	/** This menu's own index in {@link #instances}. */
	private int stackIndex;
	private int cursorRow;
	int cursor;
	private int scrollOffset;

	/** Menu position. */
	int originX;
	int originY;
	/** Position of the selected scene sprite. */
	private int targetX;
	private int targetY;

	/** Overall menu width/height. */
	int itemWidth;
	int listHeight;

	/** Active menu mode: one of {@link #MODE_TEXT}/{@link #MODE_SCENE}/{@link #MODE_GRID}. */
	private int mode;
	byte visibleRows;

	private Scene scene;
	private Vector entries;
	private int columns;
	private int cellWidth;
	private int cellHeight;
	private int totalRows;
	private String title;
	private ColoredText titleLayout;
	String[] items;
	/** Index of the last selected scene sprite. */
	public int selectedIndex;
	boolean active = true;
	byte spare;
	byte rowHeight;
	private boolean enabled = true;
	private boolean highlighted;

	private int highlightMargin, highlightOffset;
	/** Cursor animation frames. */
	public static int[] keyCodes = { 6, 7 };
	private static int anchorX;

	private int hintWidth, hintHeight;

	/** Sprite whose sub-menu currently has the focus. */
	private static Sprite selectedItem;

	private static int focusIndex = -1;

	// Animated cursor: it slides from (fromX, fromY) towards the anchor.
	private static int anchorY;
	private static int fromX;
	private static int fromY;
	private static int moveSpeed;
	private boolean showText = true;
	private static int focusOwner = -1;

	static int counter;
	private boolean showCursor = true;
	static int spareValue;
	static int listKind;
	static int selectedSkillId;
	/** Skill id of the scene element under the pointer. */
	static int currentItemId;
	static int listCount;
	static int drawIndex;

	/**
	 * Default constructor.
	 */
	public PageMenu() {
		GameUtil.textWidth("W");
		GameCanvas.font.getHeight();
	} // PageMenu/0

	/**
	 * Scene-mode constructor.
	 *
	 * @param number  message file key; the resource name is used when it is
	 *                null, empty or "-"
	 * @param resName gfx resource name (also the animation name)
	 * @param x       left x (0 or negative = center horizontally)
	 * @param y       top y (0 or negative = center vertically)
	 */
	public PageMenu(String number, String resName, int x, int y) {
		GameUtil.textWidth("W");
		GameCanvas.font.getHeight();
		this.originX = x;
		this.originY = y;
		centerIfAuto(x, y);
		this.scene = new Scene();
		this.scene.owner = this;
		this.scene.fontSize = 12;
		// An empty or "-" key falls back to the resource name, so the animation and the message
		// script share a name.
		if (number == null || number.equals("") || number.equals("-")) {
			number = resName;
		}
		if (this.scene == null) {
			this.scene = new Scene();
			this.scene.owner = this;
			this.scene.fontSize = 12;
		}
		this.scene.loadSprite("/" + resName + ".png", "/" + resName + ".act", 0);
		this.scene.animName = resName;
		loadMessageFile(number);
		this.mode = MODE_SCENE;
	} // PageMenu/3 (scene)

	/**
	 * Grid-mode constructor.
	 *
	 * @param rows     total rows
	 * @param cols     columns
	 * @param items    grid entries
	 * @param cw       cell width
	 * @param ch       cell height
	 */
	public PageMenu(int rows, int cols, Vector items, int cw, int ch) {
		GameUtil.textWidth("W");
		GameCanvas.font.getHeight();
		this.entries = items;
		this.totalRows = rows;
		this.columns = cols;
		this.cellWidth = cw;
		this.cellHeight = ch;

		this.visibleRows = 3;
		this.mode = MODE_GRID;
	} // PageMenu/4

	/**
	 * Text-menu constructor.
	 *
	 * @param x       left x (0 or negative = center horizontally)
	 * @param y       top y (0 or negative = center vertically)
	 * @param title   optional header
	 * @param items   menu item text
	 * @param nPerPg  visible rows (0 = all)
	 */
	public PageMenu(int x, int y, String title, String[] items, int nPerPg) {
		GameUtil.textWidth("W");
		GameCanvas.font.getHeight();

		this.originX = x;
		this.originY = y;
		this.title = title;
		if (this.title != null) this.titleLayout = new ColoredText(this.title);
		if (items != null && items.length > 0) GameUtil.textWidth(items[0]);
		this.rowHeight = (byte) GameCanvas.fontSpacing;

		this.items = items;
		this.visibleRows = (byte) nPerPg;

		// Every item widens the menu to its text plus one character of padding on each side. Items
		// must be non-null, because items.length is read directly.
		for (int i = 0; i < this.items.length; i++) {
			if (GameUtil.textWidth(this.items[i]) + (GameCanvas.charWidth << 1) > this.itemWidth) {
				this.itemWidth = GameUtil.textWidth(this.items[i]) + (GameCanvas.charWidth << 1);
			}
		}
		if (title != null && GameUtil.textWidth(title) > this.itemWidth) {
			// title widens the menu
			this.itemWidth = GameUtil.textWidth(title);
		}

		int minH = this.visibleRows;
		// A visibleRows value of 0 means all items are shown; it is replaced below so that the
		// scroll limits are never negative.
		if (minH == 0) minH = items.length;

		if (minH < items.length) {
			this.listHeight = minH * rowHeight;
		} else {
			this.listHeight = items.length * rowHeight;
		}

		if (this.visibleRows == 0) this.visibleRows = (byte) minH;
		this.scrollOffset = 0;
		// Centering runs only after itemWidth and listHeight are known. In the scene constructor
		// both are still 0 at this point, so a centered scene menu is placed on the screen's
		// middle point.
		centerIfAuto(x, y);
		this.mode = MODE_TEXT;
	} // PageMenu/5

	/**
	 * Loads the named message script into the scene, creating the scene if needed.
	 *
	 * @param key message file key
	 */
	public final void loadMessageFile(String key) {
		if (scene == null) {
			scene = new Scene();
			scene.owner = this;
			scene.fontSize = 12;
		}
		scene.scriptName = key;
		scene.script = GameUtil.loadScript(GameUtil.basePath + "/" + key + ".ms");
		scene.setAction(0);
	} // PageMenu/loadMessageFile

	private Point cursorPosition() {
		int x = originX + (cursor % columns) * cellWidth;
		// This subtracts whole scrolled rows, so the point is relative to the visible window.
		// columns must be non-zero here.
		int y = originY + (cursor / columns) * cellHeight - scrollOffset * cellHeight;
		return new Point(x, y);
	}

	/**
	 * Draws the animated pointer; it slides towards the given position.
	 *
	 * @param g  graphics
	 * @param cx pointer x before the hint offset
	 * @param cy pointer y before the hint offset
	 */
	private void drawCursor(Graphics g, int cx, int cy) {
		// In text and scene mode only the active menu draws the pointer. Grid mode draws it
		// whenever a sprite is loaded; no mode draws it while keyCodes is cleared.
		if (keyCodes != null && (stackIndex == currentIndex || mode == MODE_GRID) && GameUtil.cursorSprite != null) {
			// Shifts the pointer to 4/5 of the hint width and 3/4 of the hint height. For a 40x20
			// hint that is +32, +15.
			cx += hintWidth - hintWidth / 5;
			cy += hintHeight - hintHeight / 4;
			anchorX = cx;
			anchorY = cy;
			// The pointer is drawn at the anchor minus the remaining gap, with the gap clamped to
			// moveSpeed. moveSpeed halves each frame (50, 25, 12, 6, 3, 1, 0), so the pointer
			// eases in and stops exactly on the anchor once the speed reaches 0.
			int dx = GameUtil.limit(anchorX - fromX, moveSpeed);
			int dy = GameUtil.limit(anchorY - fromY, moveSpeed);
			if (moveSpeed > 0) moveSpeed /= 2;
			GameUtil.cursorSprite.drawParts(g, cx - dx, cy - dy, keyCodes[GameUtil.animTick % keyCodes.length], GameUtil.cursorSprite.images, 0);
		}
	}

	/**
	 * Center the menu on-screen when caller passed x/y ≤ 0.
	 */
	private void centerIfAuto(int x, int y) {
		if (x <= 0) this.originX = (GameCanvas.screenWidth - this.itemWidth) / 2;
		if (y <= 0) this.originY = (GameCanvas.screenHeight - this.listHeight) / 2;
	}

	// ---------- lifecycle ----------

	/**
	 * Replace the menu items in place.
	 */
	public final void setItems(String[] items) {
		if (items != null && items.length > 0) GameUtil.textWidth(items[0]);
		this.items = items;
		// A shorter list pulls the window back so that its rows stay inside the list.
		if (items != null && this.scrollOffset > items.length - this.visibleRows) {
			this.scrollOffset = GameUtil.max(0, items.length - this.visibleRows);
			this.cursor = this.cursorRow + this.scrollOffset;
		}
	}

	/**
	 * Draw a highlight box behind the menu.
	 */
	public final void highlight(int width, int id) {
		this.highlighted = true;
		this.highlightMargin = 10;
		this.highlightOffset = 0;
	}

	/**
	 * Search the current scene page for the sprite of type 10.
	 *
	 * @return that sprite, or null
	 */
	public final Sprite findActionItem(int index) {
		for (int i = 0; i < this.scene.frames[this.scene.frameIndex].elements.size(); i++) {
			Sprite e = (Sprite) this.scene.frames[this.scene.frameIndex].elements.elementAt(i);
			// The index argument is ignored and the first match wins.
			if (e.type == 10) return e;
		}
		return null;
	}

	/**
	 * Number of sprites in the current scene page.
	 */
	public final int itemCount() {
		return this.scene.frames[this.scene.frameIndex].elements != null ? this.scene.frames[this.scene.frameIndex].elements.size() : 0;
	}

	/**
	 * Select a sprite of the scene by index. Sprites of type 6 or 10 get the
	 * focus; any other sprite with a transform moves the pointer onto it and
	 * becomes {@link #selectedIndex}.
	 *
	 * @param index sprite index
	 */
	public final void selectItem(int index) {
		if (keyCodes == null) return;
		if (this.scene == null || this.scene.frames == null) return;
		if (ListUtil.isInvalid(index, this.scene.frames[this.scene.frameIndex].elements)) return;
		Sprite e = (Sprite) this.scene.frames[this.scene.frameIndex].elements.elementAt(index);
		// Focus types are matched before the null test below, so a null element would throw here.
		boolean isFocusType = e.type == 6 || e.type == 10;
		if (isFocusType) {
			focusItem(index);
		} else if (e != null && e.bounds != null) {
			resetMove();
			this.targetX = e.bounds.x;this.targetY = e.bounds.y;this.hintWidth = e.bounds.width;this.hintHeight = e.bounds.height;
			this.selectedIndex = index;
		}
	} // PageMenu/selectItem
	/**
	 * Gives the focus to a sprite and activates its sub-menu; -1 takes the
	 * focus away from the current one.
	 *
	 * @param index sprite index, or -1
	 */
	public final void focusItem(int index) {

		// The focus is tied to the top of the stack at the moment it is set. hasFocus() is true
		// only while that menu is also currentIndex.
		focusOwner = instances.size() - 1;
		if (index == -1) {
			// focus off
			if (selectedItem != null) {
				// a focused sprite without a sub-menu has nothing to switch off
				if (selectedItem.menu != null) {
					selectedItem.menu.active = false;
					selectedItem.menu.scrollTo(0);
				}
				// focusIndex is cleared only when a sprite had the focus. With no selectedItem, a
				// -1 call leaves focusIndex as it was.
				focusIndex = index;
			}

			return;
		}

		focusIndex = index;
		// check list
		if (ListUtil.isInvalid(focusIndex, this.scene.frames[this.scene.frameIndex].elements)) return;
		Sprite item = (Sprite) this.scene.frames[this.scene.frameIndex].elements.elementAt(index);
		selectedItem = item;

		if (item.menu != null) {
			item.menu.active = true;
			item.menu.scene.setAction(0);
		}

	} // PageMenu/focusItem
	// ---------- render ----------

	/**
	 * Paints this menu according to its mode.
	 */
	public final void paint(Graphics g) {
		if (!this.enabled) return;
		switch (this.mode) {
		case MODE_TEXT:
			if (this.items == null) return;
			if (this.visibleRows > this.items.length) this.visibleRows = (byte) this.items.length;
			if (this.highlighted) {
				if (this.title != null) GameUtil.fillRect(g, this.originX - this.highlightMargin, this.originY - this.highlightMargin - GameCanvas.fontSpacing, this.itemWidth + (this.highlightMargin << 1), this.listHeight + (this.highlightMargin << 1) + GameCanvas.fontSpacing);
				else GameUtil.fillRect(g, this.originX - this.highlightMargin, this.originY - this.highlightMargin, this.itemWidth + (this.highlightMargin << 1), this.listHeight + (this.highlightMargin << 1));
			}

			// Draws rows scrollOffset to scrollOffset + visibleRows - 1. The clamp above keeps
			// visibleRows within items.length, but scrollOffset is not clamped here. It stays in
			// range only while scrollUp/scrollDown are given items.length - visibleRows as their
			// limit.
			for (int i = this.scrollOffset; i < this.scrollOffset + this.visibleRows; i++) {

				int x = this.originX + (this.itemWidth - GameUtil.textWidth(this.items[i])) / 2;
				int y;
				// Both branches subtract scrollOffset * rowHeight, so row scrollOffset lands at
				// originY. With rowHeight 20 and scrollOffset 3, item 3 is drawn at originY plus
				// the centering term, plus or minus 2.
				if (GameUtil.altFrame == null) y = (this.originY + this.rowHeight * i + (this.rowHeight - GameCanvas.fontCharWidth) / 2) - 2 - this.scrollOffset * this.rowHeight;
				else y = (this.originY + this.rowHeight * i + (this.rowHeight - GameCanvas.fontCharWidth) / 2) + 2 - this.scrollOffset * this.rowHeight;

				if (this.showCursor && i == this.cursor && this.active) {
					// Bar behind the active row.
					GameUtil.fillRect(g, this.originX, this.originY + this.rowHeight * i - this.scrollOffset * this.rowHeight, this.itemWidth, this.rowHeight);
				}

				if (this.showText) GameUtil.drawValueText(g, this.items[i], x, y, 11184519);
				// cursorRow is relative to the visible window while i is absolute, so the active
				// row is cursorRow + scrollOffset. The bar above instead tests i against cursor;
				// the two agree only while cursor == cursorRow + scrollOffset.
				if (i == this.cursorRow + this.scrollOffset && this.active) {
					// Highlighted text and pointer on the active row.
					GameUtil.drawValueText(g, this.items[i], x, y, 4911103);
					// The pointer y uses cursorRow without scrollOffset because cursorRow is
					// already a window-relative row.
					drawCursor(g,
							this.originX + this.itemWidth - this.itemWidth / 4,
							this.originY + cursorRow * this.rowHeight + rowHeight - rowHeight / 5);
				}
			} //textmode for

			if (this.title != null) {
				if (this.titleLayout != null) {
					this.titleLayout.draw(g, this.originX + (this.itemWidth - this.titleLayout.maxWidth) / 2, this.originY - GameCanvas.fontSpacing);
					return;
				}
				GameUtil.drawText(g, this.title, this.originX + (this.itemWidth - GameUtil.textWidth(this.title)) / 2, this.originY - GameCanvas.fontSpacing, 0);
				return;
			}
			break;
		case MODE_SCENE:
			if (this.scene == null) return;
			if (this.scene.frames != null) {
				this.scene.drawSceneLayer(g, this.originX, this.originY, this.scene, -1);
				this.scene.drawCurrent(g, this.originX, this.originY);
			}
			this.scene.drawScene(g, this.originX, this.originY, this.scene);
			this.scene.advance();
			if (!hasFocus()) {
				// pointer on the selected sprite
				drawCursor(g, this.originX + targetX, this.originY + targetY);
			}
			break;
		case MODE_GRID:
			if (this.entries == null) return;
			PageMenu p = this;
			g.setColor(8485755);
			Vector l = Gem.filterByType(PageMenu.listKind, p.entries);
			// Store each entry's position in the unfiltered list.
			for (int i = 0; i < p.entries.size(); i++)
				((Gem) p.entries.elementAt(i)).index = i;
			PageMenu.listCount = l.size();
			// index of the first visible cell
			int cursor = p.scrollOffset * p.columns;
			for (int j = p.scrollOffset; j < p.scrollOffset + p.visibleRows; j++)
				for (int i = 0; i < p.columns; i++) {
					int cx = i * p.cellWidth + p.originX;
					int cy = j * p.cellHeight - p.scrollOffset * p.cellHeight + p.originY;
					// Cells past the end of the filtered list are left empty, but cursor still
					// advances so the column positions stay aligned.
					if (!ListUtil.isInvalid(cursor, l)) {
						Gem g0 = (Gem) l.elementAt(cursor);
						PageMenu.drawIndex = p.cursor;
						GameUtil.drawIcon(g, 0, g0.iconId, cx, cy);
						// quantity
						StringBuffer s = new StringBuffer();
						if (g0.stack > 1) {
							s.append(g0.stack);
							GameUtil.drawLabel(g, s.toString(), cx, cy, 2);
						}
					}
					cursor++;
				}
			if (this.hasFocus()) {
				g.setColor(16711680);
				this.hintWidth = this.cellWidth / 2;this.hintHeight = this.cellHeight / 2;
				this.drawCursor(g, this.cursorPosition().x, this.cursorPosition().y);
			}
			break;
		}
	} // PageMenu/Paint

	/**
	 * Moves the text-menu cursor to item {@code index}.
	 */
	public final void scrollTo(int index) {
		if (this.items == null) return;
		// One row up (index is the current absolute row minus 1) is a single step, which wraps
		// from the top to the bottom; any other index is reached from row 0 below.
		if ((this.cursorRow + this.scrollOffset) - index == 1) {
			if (index < this.cursorRow + this.scrollOffset) {
				scrollUp(this.items.length - this.visibleRows);
			} else {
				scrollDown(this.items.length - this.visibleRows);
			}
			return;
		}
		if (index < 0) return;
		// From here the cursor is rebuilt from row 0 by stepping down index times, so the wrap and
		// scroll rules in scrollDown apply on every step.
		this.cursorRow = (byte) 0;
		this.scrollOffset = 0;
		this.cursor = 0;
		// After the reset, cursorRow + scrollOffset is 0 and index is non-negative, so this test
		// is never true and the scrollDown branch always runs.
		if (index < this.cursorRow + this.scrollOffset) {
			for (int i = 0; i < index; i++) scrollUp(this.items.length - this.visibleRows);
		} else {
			for (int i = 0; i < index; i++) scrollDown(this.items.length - this.visibleRows);
		}
	}

	/**
	 * Paint all stacked menus, the active one last.
	 */
	public static void paintAll(Graphics g) {
		if (instances.size() > 0) {
			for (int i = 0; i < instances.size(); i++) {
				if (i != currentIndex) ((PageMenu) instances.elementAt(i)).paint(g);
			}
			if (currentIndex >= 0 && currentIndex < instances.size()) ((PageMenu) instances.elementAt(currentIndex)).paint(g);
		}
	}

	/**
	 * @return the active menu instance or null
	 */
	public static PageMenu current() {
		PageMenu m = null;
		// This assumes currentIndex is inside the stack whenever it is non-empty; add, remove and
		// setCurrent keep it there.
		if (instances.size() > 0) m = (PageMenu) instances.elementAt(currentIndex);
		return m;
	}

	/**
	 * Sets the text of a sprite of the active scene menu. Text starting with
	 * {@code &} plus a letter is replaced by generated text: {@code &H} opens
	 * the help screen, {@code &A}, {@code &B}, {@code &C}, {@code &M},
	 * {@code &P} and {@code &S} describe an entry of the matching list.
	 *
	 * @param index          sprite index
	 * @param source         text or {@code &} code
	 * @param positionX      text box x; 0 and 0 place it above the selected sprite,
	 *                       -1 and -1 keep the sprite's box and scroll the text
	 * @param positionY      text box y
	 * @param shown          whether the sprite is shown
	 * @param listIndex      list index for the {@code &A}, {@code &B}, {@code &C}
	 *                       and {@code &M} codes
	 * @param detail         0 for the short text; otherwise {@code &C}, {@code &M}
	 *                       and {@code &S} open a dialog, {@code &B} the full description
	 */
	public static void setItemText(int index, String source, int positionX, int positionY, boolean shown, int listIndex, int detail) {
		if (source.length() >= 2 && source.charAt(0) == '&' && source.charAt(1) == 'H') {
			// Help screen.
			String helpText = GameUtil.readText("/help.ms");
			Dialog.show(new Dialog("Tr\u1ee3 gi\u00fap", helpText, 160));
		} else {
			if (instances.size() <= 0) return;
			PageMenu m = (PageMenu) instances.elementAt(currentIndex);
			if (m.scene == null || m.scene.script == null) return;
			if (ListUtil.isInvalid(index, m.scene.frames[m.scene.frameIndex].elements)) return;
			Sprite e = (Sprite) m.scene.frames[m.scene.frameIndex].elements.elementAt(index);e.text = source;e.visible = shown;
			if (!shown) return;

			String text = source;

			// Text was already checked against '&H'; any other code is '&' plus a letter, and
			// shorter text is shown as it is.
			if (source.length() >= 2 && source.charAt(0) == '&') {
				switch (source.charAt(1)) {
				// Gem named by the selected sprite.
				case 'P': {
					if (ListUtil.isInvalid(m.selectedIndex, m.scene.frames[m.scene.frameIndex].elements)) return;
					Sprite item = (Sprite) m.scene.frames[m.scene.frameIndex].elements.elementAt(m.selectedIndex);
					int idx = -1;
					if (item != null && item.bounds != null) idx = GameUtil.parseInt(item.text);
					WorldState state = WorldState.get(WorldState.currentId);
					// A sprite without a transform leaves idx at -1, so it fails here and the text
					// sprite is hidden.
					if (ListUtil.isOutOfRange(idx, state.gems) || state.gems[idx] == null) {
						e.visible = false;
						return;
					}
					text = state.gems[idx].describe(Gem.showNumeric);
					break;
				}
				// Skill named by the selected sprite.
				case 'S': {
					if (ListUtil.isInvalid(m.selectedIndex, m.scene.frames[m.scene.frameIndex].elements)) return;
					Sprite e2 = (Sprite) m.scene.frames[m.scene.frameIndex].elements.elementAt(m.selectedIndex);
					if (e2 != null && e2.bounds != null) selectedSkillId = GameUtil.parseInt(e2.text);
					// If the selected sprite has no transform, selectedSkillId keeps its value
					// from an earlier call.
					ItemInfo sk = new ItemInfo(selectedSkillId);
					if (detail == 0) {
						String skillDetails;
						if (GameUtil.money < sk.cost)
							skillDetails = sk.skillName + sk.cost + "C\u1ea5p s\u1eed d\u1ee5ng";
						else
							skillDetails = sk.skillName;

						text = skillDetails;
					}

					// Skill detail dialog.
					else {
						Dialog.show(new Dialog(sk.skillName, ItemInfo.describeSkill(selectedSkillId), 160));
						return;
					}
					break;
				}
				// Active quest.
				case 'M': {
					if (ListUtil.isInvalid(listIndex, Quest.activeQuests)) return;
					int[] qdata = (int[]) Quest.activeQuests.elementAt(listIndex);

					Quest q = new Quest(qdata[0]);
					if (detail == 1) {
						String s = Quest.rewardText(q.templateId);
						Dialog.show(new Dialog(q.title, s, 160));
						return;
					}

					text = q.describe();
					break;
				}
				// Owned gems of the current list kind.
				case 'A': {
					Vector l = Gem.filterByType(listKind, GameUtil.bag);
					if (ListUtil.isInvalid(listIndex, l)) {
						e.visible = false;
						return;
					}
					text = ((Gem) l.elementAt(listIndex)).describe(1);
					break;
				}
				// Bag items.
				case 'B': {
					if (ListUtil.isInvalid(listIndex, GameUtil.bagItems)) {
						e.visible = false;
						return;
					}
					Gem g = (Gem) GameUtil.bagItems.elementAt(listIndex);
					String txt;
					// Name with level, or the full description.
					if (detail == 0) {
						txt = g.name;
						if (g.minLevel > 0) txt = txt + g.minLevel + " c\u1ea5p";
						text = txt;
					} else {
						text = g.describe(0);
					}

					break;
				}
				case 'C':
					text = Achievements.getDescription(listIndex);
					if (detail == 1) {
						Dialog.show(new Dialog(Achievements.getName(listIndex), text, 160));
						return;
					}
					break;

				} // switch
				// The width is capped at 70; the -1,-1 case instead fits the text inside the
				// sprite's box minus one character width.
				int textWidth = GameUtil.limit(GameCanvas.screenWidth, 70);
				if (positionX == -1 && positionY == -1) textWidth = e.bounds.width - GameCanvas.charWidth;
				e.label = new ColoredText(text,textWidth);
			} else {
				e.label = new ColoredText(source, GameUtil.limit(GameCanvas.screenWidth, 70));
			}

			// Any other pair resizes the sprite to the laid-out text and places it; 0,0 is special
			// only when no sub-menu has an active timeline.
			if (positionX != -1 && positionY != -1) {
				// The values are cast to short, so widths or heights over 32767 wrap.
				e.bounds.width = (short) e.label.maxWidth;
				e.bounds.height = (short) e.label.height;
				if (selectedItem != null && selectedItem.menu != null && selectedItem.menu.active) {
					// Place the text relative to the focused sub-menu's cursor.
					Point farRight = selectedItem.menu.cursorPosition();
					positionX = farRight.x - (GameCanvas.screenWidth / 2);
					// Coordinates here are taken as offsets from the screen center, and the text
					// box sits its own height above the sub-menu cursor.
					positionY = farRight.y - (GameCanvas.screenHeight / 2) - e.bounds.height;
				} else {

					if (positionX == 0 && positionY == 0)
					{
						// Center the text above the selected sprite.
						positionX = m.targetX + m.hintWidth / 2;
						positionY = m.targetY;
						int extraSpaceBetweenObjectCenter = 5;
						positionX -= (e.bounds.width / 2);
						positionY -= e.bounds.height + extraSpaceBetweenObjectCenter;
					}
				}

				e.bounds.x = (short) positionX;
				e.bounds.y = (short) positionY;
			}

			else {
				// text scrolls inside the sprite's box
				e.label.enableScroll(true, e.bounds.width, e.bounds.height);
			}
		}
	}

	public static void refreshFocus() {
		// show the focused sub-menu's scene, or the active menu's scene
		if (instances.size() <= 0) return;
		PageMenu m = (PageMenu) instances.elementAt(currentIndex);
		if (m.scene == null || m.scene.script == null) return;
		if (hasFocus()) {
			// Relies on focusIndex still being a valid sprite index of the active menu's current
			// page; it is not checked again here.
			Sprite item = (Sprite) m.scene.frames[m.scene.frameIndex].elements.elementAt(focusIndex);
			if (item.menu != null && item.menu.scene != null) XMidlet.canvas.show(item.menu.scene);
		} else {
			XMidlet.canvas.show(m.scene);
		}
	}

	/**
	 * Push {@code menu} on the stack and make it active.
	 */
	public static void add(PageMenu menu) {
		instances.addElement(menu);
		currentIndex = instances.size() - 1;
		menu.stackIndex = currentIndex;

	} // PageMenu/add
	/**
	 * Set active menu by index.
	 *
	 * @param index stack index; ignored if out of range
	 */
	public static void setCurrent(int index) {

		if (index < 0 || index >= instances.size()) return;
		currentIndex = index;
	}

	/**
	 * Remove all menus.
	 */
	public static void clearAll() {
		instances.removeAllElements();
		selectedItem = null;
		focusIndex = -1;

	} // PageMenu/clearAll

	/**
	 * Remove a single menu at {@code index}. After removal the new top of the
	 * stack becomes active; if its scene page has no sprites, the cursor
	 * frames are cleared.
	 *
	 * @param index stack index, or -1 to remove all
	 */
	public static void remove(int index) {
		if (index == -1) {
			instances.removeAllElements();
			selectedItem = null;
		} else if (index >= 0 && index < instances.size()) {
			instances.removeElementAt(index);
			currentIndex = instances.size() - 1;

			if (currentIndex >= 0) {
				PageMenu top = (PageMenu) instances.elementAt(currentIndex);
				// c is 0 when the new top's selectedIndex is not a valid sprite index; otherwise
				// it is the sprite count. A plain text menu has no scene and keeps the pointer.
				int c = (top.scene == null) ? 1 : (ListUtil.isInvalid(top.selectedIndex, top.scene.frames[top.scene.frameIndex].elements)) ? 0 : top.scene.frames[top.scene.frameIndex].elements.size();

				// keyCodes is static, so clearing it stops the pointer and selectItem for every
				// menu until it is assigned again.
				if (c == 0) keyCodes = null;
			}
		}
		// Runs after both the -1 path and the single-remove path; an emptied stack also drops the
		// focus and empties the shared bag list.
		if (instances.size() == 0) {
			focusIndex = -1;
			GameUtil.bagItems.removeAllElements();
		}
	}

	// ---------- input ----------

	/** Move the text-menu cursor up by one; wraps to the bottom. */
	private void scrollUp(int visibleScroll) {
		this.cursorRow--;
		if (this.cursorRow < 0) {
			this.cursorRow = 0;
			this.scrollOffset--;
			if (this.scrollOffset < 0) {
				// Wrapping up from the first row puts the cursor on the last visible row of the
				// last window.
				this.cursorRow = (byte) (this.visibleRows - 1);
				this.scrollOffset = visibleScroll;
			}
		}
		this.cursor = this.cursorRow + this.scrollOffset;
	} // PageMenu/Scroll_Up

	/**
	 * Move the text-menu cursor down by one; wraps to the top.
	 */
	private void scrollDown(int visibleScroll) {
		this.cursorRow++;
		if (this.cursorRow > this.visibleRows - 1) {
			this.cursorRow = this.visibleRows - 1;
			this.scrollOffset++;
			// Wrapping down past the last window returns to the very top.
			if (this.scrollOffset > visibleScroll) {
				this.cursorRow = 0;
				this.scrollOffset = 0;
			}
		}
		this.cursor = this.cursorRow + this.scrollOffset;

	} // PageMenu/Scroll_Down

	/**
	 * Reset the pointer animation so the next move slides from the current
	 * pointer position.
	 */
	private static void resetMove() {
		// fromX/fromY take the last anchor, so the next drawCursor slides from where the pointer
		// was toward the new target, starting with a 50-pixel limit.
		moveSpeed = 50;
		fromX = anchorX;
		fromY = anchorY;
	}

	/**
	 * Move the grid cursor in a direction.
	 *
	 * @param dirType 0=up, 1=down, 2=left, 3=right
	 */
	public final void moveCursor(int dirType) {
		resetMove();
		switch (dirType) {
		case 0: // up
			this.cursorRow--;
			if (this.cursorRow < 0) {
				this.cursorRow = 0;
				if (this.scrollOffset > 0) this.scrollOffset--;
			}
			// cursor moves one whole row only when the result stays non-negative; cursorRow and
			// scrollOffset are updated separately and can drift from cursor at the edges.
			if (this.cursor - columns >= 0) {
				this.cursor -= columns;
			}
			break;
		case 1: // down
			this.cursorRow++;
			if (this.cursorRow > this.visibleRows - 1) {
				this.cursorRow = this.visibleRows - 1;
				if (this.scrollOffset < totalRows - visibleRows) {
					this.scrollOffset++;
				}
			}
			// columns * totalRows is the cell count, so cursor stays below it. With 4 columns and
			// 3 rows, cursor 9 can reach 13? No: 9 + 4 = 13 is not below 12, so it stays at 9.
			if (this.cursor + columns < columns * totalRows) {
				this.cursor += columns;
			}
			break;
		case 2: // left
			// Only leaving the leftmost column changes the visible row; cursor itself then steps
			// back into the previous row's last cell.
			if (this.cursor % columns == 0) {
				this.cursorRow--;
				if (this.cursorRow < 0) {
					this.cursorRow = 0;
					if (this.scrollOffset > 0) this.scrollOffset--;
				}
			}
			if (this.cursor > 0) {
				this.cursor--;
			}
			break;
		case 3: // right
			// Mirrors the left move: only leaving the rightmost cell of a row advances the row.
			if ((this.cursor + 1) % columns == 0) {
				this.cursorRow++;
				if (this.cursorRow > this.visibleRows - 1) {
					this.cursorRow = this.visibleRows - 1;
					if (this.scrollOffset < totalRows - visibleRows) {
						this.scrollOffset++;
					}
				}
			}
			if (this.cursor < columns * totalRows - 1) this.cursor++;
			break;

		}
	} // PageMenu/Cursor_Select

	/**
	 * Turns a key into a scene action.
	 *
	 * @return false for key 7, true otherwise
	 */
	private boolean dispatchKey(int k) {
		if (this.scene == null) return true;
		resetMove();
		switch (k) {
		case 1:
		case 50:
			this.scene.setAction(1);
			break;
		case 2:
		case 56:
			this.scene.setAction(2);
			break;
		case 3:
		case 52:
			this.scene.setAction(3);
			break;
		case 4:
		case 54:
			this.scene.setAction(4);
			break;
		case 5:
		case 6:
		case 53:
			this.scene.setAction(5);
			break;
		case 7:
			this.scene.setAction(7);
			return false;
		case 48:
			this.scene.setAction(10);
			break;
		}
		return true;
	} // PageMenu/HandleKeyMovement

	private static boolean hasFocus() {
		if( focusIndex != -1 && focusOwner == currentIndex )
			return true;

		return false;
	}
	/**
	 * Handles a key according to the menu mode. A text menu with a loaded
	 * script and the grid mode pass the key to the scene; a plain text menu
	 * scrolls or selects; a scene menu with a focused sub-menu passes the key on.
	 *
	 * @param k key id
	 * @return false if the key closes the menu
	 */
	public final boolean handleKey(int k) {

		if (GameUtil.inputLocked) return true;
		resetMove();
		switch (this.mode) {
		case MODE_TEXT:

			if ( !hasFocus() ) {
				// With or without focus, a loaded script routes the key to the scene, so the list
				// keys below handle only menus without a script.
				if (this.scene != null && this.scene.script != null) return dispatchKey(k);
			} else if (this.scene != null && this.scene.script != null) {
				return dispatchKey(k);
			}

			switch (k) {
			case 1:
			case 3:
			case 50:
			case 52:
				// The scroll limit is the last valid scrollOffset. For 10 items and 4 visible rows
				// the window can start at row 0 through 6.
				scrollUp(this.items.length - this.visibleRows);
				return true;
			case 2:
			case 4:
			case 54:
			case 56:
				scrollDown(this.items.length - this.visibleRows);
				return true;
			case 5:
			case 6:
			case 53:
				XMidlet.canvas.select(this, this.cursor);
				return true;
			case 7:
				return false;
			default:
				return true;
			}
		case MODE_SCENE:
			if (this.scene == null || this.scene.script == null) return true;
			// pass the key to the focused sub-menu
			if( hasFocus() ) {
				// Same assumption as in refreshFocus: focusIndex must index the current page. The
				// key goes only to the sub-menu, and this menu stays open.
				Sprite e0 = (Sprite) scene.frames[scene.frameIndex].elements.elementAt(focusIndex);
				if (e0.menu != null) {
					e0.menu.handleKey(k);
					return true;
				}
			}
			return dispatchKey(k);
		case MODE_GRID:
			if (this.entries == null) return true;
			return dispatchKey(k);
		}
		return true;

	} // PageMenu/HandleKeyMovement(int)

	/** Passes a key to the active menu. */
	public static void handleKeyCurrent(int key) {
		// There is no empty-stack check, so this must not be called when no menu is on the stack.
		PageMenu menu = (PageMenu) instances.elementAt(currentIndex);
		menu.handleKey(key);
	}

} // PageMenu
