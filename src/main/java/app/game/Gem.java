/*
 * Turns rows of the shared item table into items and manages the bag, equipment and stats built
 * from them. loadStats copies a row's columns into the stat fields. recalcBonuses then adds the
 * random effects and any socketed rows on top of those values. The one-argument constructor can
 * also roll a tier, sockets and effects from dropTable and effectTable. Because recalcBonuses only
 * adds, every path that changes effects or sockets calls loadStats first to reset the base values.
 * Static helpers stack, consume, combine and create items in GameUtil.bag, apply items to a Scene,
 * and build the markup text that describes an item.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Gem
{
  /**
   * Item rows keyed by item id: string columns 0 and 1 hold the name and description, int columns
   * 1 to 29 feed loadStats, and getNote supplies the labels used by describe. setDataSource must
   * assign it before any item is built.
   */
  static DataTable gemTable; 
  /**
   * One row per tier: column 1 is a roll threshold out of 1000, columns 2 and 3 bound how many
   * effects are rolled, and column 4 bounds the socket count.
   */
  static DataTable dropTable;
  /**
   * One row per effect type: column 1 is the largest raw value to roll, and column 2 divides it,
   * with a divisor of 0 treated as 1.
   */
  static DataTable effectTable;

  /**
   * Position in the source vector, written by filterByType each time it scans.
   */
  int index;
  int itemId;
  String name;
  int type;
  int grade;
  int ownerId;
  private int slot;
  int minLevel;
  int hpRestorePct;
  int mpRestorePct;
  int hpBonus;
  int mpBonus;
  private int maxHp;
  private int maxMp;
  private int atk;
  private int def;
  private int crit;
  private int dodge;
  private int craftResult;
  private int elementPct;
  private int element;
  private int hit;
  private int evade;
  private int fireBonus;
  private int iceBonus;
  int gearImage;
  private int craftCount;
  int iconId;
  private int poison;
  int charges;
  private int consumable;
  private int maxStack;
  private String description;
  private byte slotCount;
  /**
   * Copies of this item held in one bag entry; socketGem also overwrites it.
   */
  int stack;
  int enhance;
  int tier;
  short upgrades;
  /**
   * Parallel to effectValues; each entry is an effect code from 0 to 9, and recalcBonuses ignores
   * any other code.
   */
  byte[] effectTypes;
  short[] effectValues;
  byte socketCount;
  /**
   * Each entry is 0 for an empty socket, or else the row whose columns 12 to 21 are added as
   * bonuses.
   */
  short[] sockets;
  /**
   * Stays -1 unless set elsewhere; indexOfUid looks the bag up by this value.
   */
  byte uid;
  /**
   * Result of the last pickRandomId call, or -1 when no row matched.
   */
  public static int lastPicked;
  public static int showNumeric;
  /**
   * Passed to GameUtil.scaleValue by rollCharges, which resets it to 10 if it is zero or negative.
   */
  static int maxCharges;
  /**
   * Running sums of fireBonus and iceBonus over the gear applied through applyStats.
   */
  public static int fireTotal;
  public static int iceTotal;
  public static int equippedElementPct;
  public static int equippedElement;
  public static int bagCapacity;

  static
  {
    final String[] gradeNames = {
      "Cũ kỹ", "bình thường", "Cao cấp", "Hiếm hoi", "sử thơ"
    }
    ;
    final String[] typeNames = {
      "Vũ khí", "Y phục", "Vháp bảo"
    };
    final int[] gradeColors = {
      15395559, 9551817, 9469116, 16691200, 16711890
    };
    // describe shows scaled charges only when its mode argument equals this value.
    Gem.showNumeric = 1;
    Gem.maxCharges = 10;
    Gem.bagCapacity = 56;
  }

  /**
   * Loads the row and, for type 1 rows only, rolls a random tier, sockets and effects, so two
   * items from the same id can differ.
   */
  public Gem(int itemId) {
    this.uid = -1;
    this.load(itemId, 0);
  }

  /**
   * The second argument is ignored; this constructor never rolls, so effects and sockets stay null
   * and tier stays 0.
   */
  public Gem(int itemId, final int unused) {
    this.uid = -1;
    this.load(itemId, 1);
  }

  private void load(final int itemId, final int plain) {
	  this.itemId = itemId;
	  loadStats(itemId);
	  name = Gem.gemTable.getString(0, itemId);
	  description = Gem.gemTable.getString(1, itemId);
	  this.uid = -1;
	  stack = 1;
      // Only the one-argument constructor passes plain == 0, so only it rolls tier, sockets and
      // effects, and only for type 1 rows.
      if (plain != 0 || this.type != 1) {
          return;
      }
      // roll a tier against the drop table thresholds (out of 1000)
      final int roll = GameUtil.randomInt(0, 1000);
      // The loop keeps the highest row index whose threshold is above the roll. With thresholds
      // 1000, 300, 50 and a roll of 120, rows 0 and 1 qualify and tier becomes 1. If no row
      // qualifies, tier stays 0.
      for (int i = 0; i < Gem.dropTable.rowCount; ++i) {
          if (roll < Gem.dropTable.getInt(i, 1)) {
              tier = i;
          }
      }
      final int minEffects = Gem.dropTable.getInt(tier, 2);
      final int maxEffects = Gem.dropTable.getInt(tier, 3);
      slotCount = (byte)Gem.dropTable.getInt(tier, 4);
      // The sockets all start at 0, which means empty.
      socketCount = (byte) GameUtil.randomInt(0, slotCount);
      sockets = new short[socketCount];
      effectTypes = new byte[(byte)GameUtil.randomInt(minEffects, maxEffects)];
      effectValues = new short[effectTypes.length];
      for (int i = 0; i < effectTypes.length; ++i) {
          // A random effect row is picked, and its rolled value is divided by the divisor with
          // integer division. A value of 37 with divisor 10 stores 3, and any value below the
          // divisor stores 0.
          final int effect = GameUtil.randomInt(0, Gem.effectTable.rowCount);
          final int maxValue = Gem.effectTable.getInt(effect, 1);
          int divisor = Gem.effectTable.getInt(effect, 2);
          if (divisor == 0) {
              divisor = 1;
          }
          final int value = GameUtil.randomInt(1, maxValue);
          effectTypes[i] = (byte)effect;
          effectValues[i] = (short)(value / divisor);
      }
      // loadStats has just set the base values, so this adds the rolled effects to them only once.
      recalcBonuses();
  }

  /**
   * Must run before any item is constructed, because load and every stat lookup read this table.
   */
  public static void setDataSource(String tableName) {
	  Gem.gemTable = new DataTable(tableName);
  }

  /**
   * Adds effects and socket rows to the current fields without resetting them first. Calling it
   * twice without loadStats in between counts every bonus twice. Effect code k and socket column
   * 12 + k raise the same stat, so code 0 and column 12 both add to maxHp.
   */
  public final void recalcBonuses() {
	  int i;
	  if (effectTypes != null) {
          i = 0;
          while (i < this.effectTypes.length) {
              switch (effectTypes[i]) {
                case 0: {
                    maxHp += effectValues[i];
                    break;
                }
                case 1: {
                    maxMp += effectValues[i];
                    break;
                }
                case 2: {
                    crit += effectValues[i];
                    break;
                }
                case 3: {
                    dodge += effectValues[i];
                    break;
                }
                case 4: {
                    hit += effectValues[i];
                    break;
                }
                case 5: {
                    evade += effectValues[i];
                    break;
                }
                case 6: {
                    fireBonus += effectValues[i];
                    break;
                }
                case 7: {
                    iceBonus += effectValues[i];
                    break;
                }
                case 8: {
                    poison += effectValues[i];
                    break;
                }
                case 9: {
                    charges += effectValues[i];
                    break;
                }
              }
              ++i;
          }
      }
	  // A socket value of 0 means empty, and empty sockets add nothing.
	  if (sockets != null) {
          for (i = 0; i < sockets.length; ++i) {
              if (sockets[i] != 0) {
                  final short n = sockets[i];
                  maxHp += Gem.gemTable.getInt(n, 12);
                  maxMp += Gem.gemTable.getInt(n, 13);
                  crit += Gem.gemTable.getInt(n, 14);
                  dodge += Gem.gemTable.getInt(n, 15);
                  hit += Gem.gemTable.getInt(n, 16);
                  evade += Gem.gemTable.getInt(n, 17);
                  fireBonus += Gem.gemTable.getInt(n, 18);
                  iceBonus += Gem.gemTable.getInt(n, 19);
                  poison += Gem.gemTable.getInt(n, 20);
                  charges += Gem.gemTable.getInt(n, 21);
              }
          }
      }
  }

  /**
   * Overwrites every stat field from the row, which removes any bonuses recalcBonuses added
   * earlier. Name, effects and sockets are left unchanged.
   */
  private void loadStats(final int ui) {
	  type = Gem.gemTable.getInt(ui, 1);
	  grade = Gem.gemTable.getInt(ui, 2);
      this.ownerId = Gem.gemTable.getInt(ui, 3);
      this.slot = Gem.gemTable.getInt(ui, 4);
      minLevel= Gem.gemTable.getInt(ui, 5);
      hpRestorePct = Gem.gemTable.getInt(ui, 6);
      mpRestorePct = Gem.gemTable.getInt(ui, 7);
      hpBonus = Gem.gemTable.getInt(ui, 8);
      mpBonus = Gem.gemTable.getInt(ui, 9);
      atk = Gem.gemTable.getInt(ui, 10);
      def = Gem.gemTable.getInt(ui, 11);
      maxHp = Gem.gemTable.getInt(ui, 12);
      maxMp = Gem.gemTable.getInt(ui, 13);
      crit = Gem.gemTable.getInt(ui, 14);
      dodge = Gem.gemTable.getInt(ui, 15);
      hit = Gem.gemTable.getInt(ui, 16);
      evade = Gem.gemTable.getInt(ui, 17);
      fireBonus = Gem.gemTable.getInt(ui, 18);
      iceBonus = Gem.gemTable.getInt(ui, 19);
      poison = Gem.gemTable.getInt(ui, 20);
      charges = Gem.gemTable.getInt(ui, 21);
      maxStack = Gem.gemTable.getInt(ui, 22);
      gearImage = Gem.gemTable.getInt(ui, 23);
      craftCount = Gem.gemTable.getInt(ui, 24);
      iconId = Gem.gemTable.getInt(ui, 25);
      craftResult = Gem.gemTable.getInt(ui, 26);
      elementPct = Gem.gemTable.getInt(ui, 27);
      element = Gem.gemTable.getInt(ui, 28);
      consumable = Gem.gemTable.getInt(ui, 29);
  }

  /**
   * Returns the gems whose type equals type, or every gem when type is -1. As a side effect it stamps
   * each gem's index with its position in the source vector.
   */
  public static Vector filterByType(final int type, final Vector gems) {
      final Vector matches = new Vector();
      for (int i = 0; i < gems.size(); ++i) {
          Gem e = (Gem)gems.elementAt(i);
          e.index = i;
          if (e.type == type || type == -1) {
              matches.addElement(e);
          }
      }
      return matches;
  }

  /**
   * Returns the number of sockets, whether filled or empty, and 0 when sockets were never
   * allocated.
   */
  public final int getSocketCount() {
	  if (sockets == null) {
          return 0;
      }
      return sockets.length;
  }

  /**
   * Counts the entries still 0, and returns 0 when sockets is null.
   */
  public final int countEmptySockets() {
      int empty = 0;
      if (sockets == null) {
          return 0;
      }
      for (int i = 0; i < sockets.length; ++i) {
          if (sockets[i] == 0) {
              ++empty;
          }
      }
      return empty;
  }

  /**
   * Expects sockets to be allocated. It fills the first empty socket with row and sets stack to
   * the number of sockets after it: with 3 sockets and index 1 empty, stack becomes 1. Stats are
   * then rebuilt from the table, even when no socket was free. It always returns 0.
   */
  public final int socketGem(final int row) {
      for (int i = 0; i < sockets.length; ++i) {
          if (sockets[i] == 0) {
              sockets[i] = (short)row;
              stack = sockets.length - (i + 1);
              break;
          }
      }
      loadStats(itemId);
      recalcBonuses();
      return 0;
  }

  /**
   * Turns each nonzero column from 12 to 21 of row into an effect whose code is the column minus
   * 12. For example, column 14 = 5 and column 18 = 3 add effects (2, 5) and (6, 3). Each addEffect
   * call rebuilds the stats, and upgrades rises by one when at least one effect is added.
   */
  public final void applyBonusBits(final int row) {
	  final Vector<int[]> effects = new Vector<int[]>();
      for (int i = 12; i < 22; ++i) {
          final int value = Gem.gemTable.getInt(row, i);
          if (value != 0) {
              effects.addElement(new int[] {
                i - 12, value
              });
          }
      }
      for (int j = 0; j < effects.size(); ++j) {
          final int[] effect = effects.elementAt(j);
          addEffect(effect[0], effect[1]);
      }
      if (effects.size() > 0) {
    	  this.upgrades++;
      }
  }

  /**
   * Grows the parallel arrays by one by copying them into new arrays. The type is narrowed to byte
   * and the value to short. The reload and recalculation that follow make the stats equal the base
   * row plus all effects and sockets.
   */
  private void addEffect(final int type, final int value) {
      if (effectTypes == null) {
          effectTypes = new byte[1];
          effectValues = new short[1];
          effectTypes[0] = (byte)type;
          effectValues[0] = (short)value;
      }
      else {
          final byte[] effectTypes = new byte[this.effectTypes.length + 1];
          final short[] effectValues = new short[this.effectTypes.length + 1];
          for (int i = 0; i < this.effectTypes.length; ++i) {
        	  effectTypes[i] = this.effectTypes[i];
        	  effectValues[i] = this.effectValues[i];
          }
          effectTypes[this.effectTypes.length] = (byte)type;
          effectValues[this.effectTypes.length] = (short)value;
          this.effectTypes = effectTypes;
          this.effectValues = effectValues;
      }
      loadStats(itemId);
      recalcBonuses();
  }

  /**
   * Builds lines separated by '|'. In a {...} group, the first character after the brace selects
   * the style. The name group's style is tier + 66, so tier 0 gives 'B' and tier 1 gives 'C',
   * followed by "+enhance" when enhance is positive.
   */
  public final String describe(final int mode) {
      String plus = "";
      if (enhance > 0) {
          plus = "+" + enhance;
      }
      final char c = (char)(tier + 18 + 48);
      final StringBuffer sb = new StringBuffer();
      // Upgraded items show their upgrade count in place of the grade tags for grades 11 to 13.
      if (upgrades > 0) {
    	  sb.append("{" + c + plus + name + "}{1+" + upgrades + "}|");
      }
      else {
    	  sb.append("{" + c + plus + name + "}");
    	  switch (grade) {
            case 11: {
            	sb.append("{4[Khảm đá]}");
                break;
            }
            case 12: {
            	sb.append("{3[Cường hóa]}");
                break;
            }
            case 13: {
                sb.append("[Cơ bản]");
                break;
            }
    	  }
    	  sb.append("|");
      }
      // The level requirement is shown only while the player is below it.
      if (minLevel > 0 && GameUtil.player.level < minLevel) {
          sb.append("{4  " + minLevel + Gem.gemTable.getNote(6) + "}|");
      }
      // The owner line appears only when ownerId is set (not -1) and differs from
      // ItemRegistry.current.
      if (ownerId != -1 && ItemRegistry.current != ownerId) {
          final String className = Scene.classTable.getString(0, ownerId);
          sb.append("{4  " + className + Gem.gemTable.getNote(4) + "}|");
      }
      if (description != null && !description.equals("-")) {
          sb.append(String.valueOf(description) + "|");
      }
      // These flags are "1" when a positive effect of codes 0 to 8 exists. They become the style
      // digit of the matching stat line, which marks stats raised by effects. Charges (code 9)
      // have no flag.
      String string2 = "0";
      String string3 = "0";
      String string4 = "0";
      String string5 = "0";
      String string6 = "0";
      String string7 = "0";
      String string8 = "0";
      String string9 = "0";
      String string10 = "0";
      if (effectTypes != null) {
          for (int i = 0; i < effectTypes.length; ++i) {
              switch (effectTypes[i]) {
                case 0: {
                    if (effectValues[i] > 0) {
                        string2 = "1";
                    }
                    break;
                }
                case 1: {
                    if (effectValues[i] > 0) {
                        string3 = "1";
                    }
                    break;
                }
                case 2: {
                    if (effectValues[i] > 0) {
                        string4 = "1";
                    }
                    break;
                }
                case 3: {
                    if (effectValues[i] > 0) {
                        string5 = "1";
                    }
                    break;
                }
                case 4: {
                    if (effectValues[i] > 0) {
                        string6 = "1";
                    }
                    break;
                }
                case 5: {
                    if (effectValues[i] > 0) {
                        string7 = "1";
                    }
                    break;
                }
                case 6: {
                    if (effectValues[i] > 0) {
                        string8 = "1";
                    }
                    break;
                }
                case 7: {
                    if (effectValues[i] > 0) {
                        string9 = "1";
                    }
                    break;
                }
                case 8: {
                    if (effectValues[i] > 0) {
                        string10 = "1";
                    }
                    break;
                }
              }
          }
      }
      // Each stat line is added only when its value is positive, so zero and negative stats are
      // left out.
      if (hpRestorePct > 0) {
          sb.append(Gem.gemTable.getNote(7) + hpRestorePct + "%|");
      }
      if (mpRestorePct > 0) {
          sb.append(Gem.gemTable.getNote(8) + mpRestorePct + "%|");
      }
      if (hpBonus > 0) {
          sb.append(String.valueOf(Gem.gemTable.getNote(9)) + hpBonus + "|");
      }
      if (mpBonus > 0) {
          sb.append(String.valueOf(Gem.gemTable.getNote(10)) + mpBonus + "|");
      }
      if (atk > 0) {
          sb.append(String.valueOf(Gem.gemTable.getNote(11)) + atk + "|");
      }
      if (def > 0) {
          sb.append(String.valueOf(Gem.gemTable.getNote(12)) + def + "|");
      }
      if (maxHp > 0) {
          sb.append("{" + string2 + Gem.gemTable.getNote(13) + maxHp + "}|");
      }
      if (maxMp > 0) {
          sb.append("{" + string3 + Gem.gemTable.getNote(14) + maxMp + "}|");
      }
      if (crit > 0) {
          sb.append("{" + string4 + Gem.gemTable.getNote(15) + crit + "}|");
      }
      if (dodge > 0) {
          sb.append("{" + string5 + Gem.gemTable.getNote(16) + dodge + "}|");
      }
      if (hit > 0) {
          sb.append("{" + string6 + Gem.gemTable.getNote(17) + hit + "}|");
      }
      if (evade > 0) {
          sb.append("{" + string7 + Gem.gemTable.getNote(18) + evade + "}|");
      }
      if (fireBonus > 0) {
          sb.append("{" + string8 + Gem.gemTable.getNote(19) + fireBonus + "}|");
      }
      if (iceBonus > 0) {
          sb.append("{" + string9 + Gem.gemTable.getNote(20) + iceBonus + "}|");
      }
      if (poison > 0) {
          sb.append("{" + string10 + Gem.gemTable.getNote(21) + poison + "}|");
      }
      // The element line needs elementPct above 0, and it looks up the element name in
      // ElementTable.
      if (elementPct > 0) {
          sb.append(Gem.gemTable.getNote(28) + "{0" + elementPct + "%}");
          final String elementName = ElementTable.table.getString(0, element);
          sb.append(Gem.gemTable.getNote(29) + "{0" + elementName + "}|");
      }
      // Filled sockets use their index as the style digit and show the socketed row's name.
      for (int j = 0; j < socketCount; ++j) {
          if (sockets[j] == 0) {
              sb.append("Khảm đá:{0Không}|");
          }
          else {
              sb.append("Khảm đá:{" + j + Gem.gemTable.getString(0, sockets[j]) + "}|");
          }
      }
      // Shows how many are needed (craftCount) and the name of the item they make (craftResult).
      if (craftResult > 0) {
          sb.append("{0" + craftCount + "}" + Gem.gemTable.getNote(25) + "{2" + Gem.gemTable.getString(0, craftResult) + "}|");
      }
      int shownCharges = charges;
      if (shownCharges != 0) {
          final String note = Gem.gemTable.getNote(22);
          // When mode equals showNumeric, the displayed charges come from rollCharges rather than
          // the raw value.
          if (mode == Gem.showNumeric) {
              shownCharges = rollCharges();
          }
          sb.append(note + "{0" + shownCharges + "}|");
      }
      return sb.toString();
  }

  /**
   * Scales charges by maxCharges through GameUtil.scaleValue. It first restores maxCharges to 10
   * if it is 0 or negative, and it returns at least 1.
   */
  public final int rollCharges() {
      if (Gem.maxCharges <= 0) {
          Gem.maxCharges = 10;
      }
      int scaled = GameUtil.scaleValue(charges, Gem.maxCharges);
      if (scaled <= 0) {
          scaled = 1;
      }
      return scaled;
  }

  /**
   * The result is not random: it returns the filtered entry at PageMenu.drawIndex, or null when
   * ListUtil.isInvalid rejects that index.
   */
  public static Gem pickRandom(final int type, final Vector gems) {
	  final Vector matches = filterByType(type, gems);
	  if (!ListUtil.isInvalid(PageMenu.drawIndex, matches)) {
          return (Gem)matches.elementAt(PageMenu.drawIndex);
      }
      return null;
  }

  /**
   * Stores in lastPicked a random row whose grade (column 2) is in the '+' list and whose column 5
   * lies within [fromLevel, toLevel]. It stays -1 when no row matches or an I/O error occurs.
   */
  public static int pickRandomId(final String s, final int fromLevel, final int toLevel) {
      Gem.lastPicked = -1;
      final String[] b;
      // Splits the grade list on '+' and parses each part, so "2+3" accepts grades 2 and 3.
      final int[] array = new int[(b = GameUtil.split(s, '+')).length];
      for (int i = 0; i < array.length; ++i) {
          array[i] = GameUtil.parseInt(b[i]);
      }
      try {
          final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
          // Matching row indices are written to a byte buffer while the count grows, then read
          // back into an array of exactly that size.
          final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
          int n3 = 0;
          int j = 0;
          while (j < Gem.gemTable.rowCount) {
              final int int1 = Gem.gemTable.getInt(j, 2);
              final int int2 = Gem.gemTable.getInt(j, 5);
              int n4 = 0;
              // an empty grade list accepts every grade
              if (b != null && b.length != 0) {
                  for (int k = 0; k < array.length; ++k) {
                      if (int1 == array[k]) {
                          n4 = 1;
                          break;
                      }
                  }
              }
              else {
                  n4 = 1;
              }
              if (n4 != 0 && int2 >= fromLevel && int2 <= toLevel) {
                  dataOutputStream.writeInt(j);
                  ++n3;
              }
              ++j;
          }
          final int[] array2 = new int[n3];
          final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
          for (int l = 0; l < n3; ++l) {
              array2[l] = dataInputStream.readInt();
          }
          dataInputStream.close();
          dataOutputStream.close();
          if (n3 > 0) {
              // With three matches, one of array2[0..2] is chosen by randomInt(0, 3).
              Gem.lastPicked = array2[GameUtil.randomInt(0, n3)];
          }
      }
      catch (IOException ex) {
          ex.printStackTrace();
          return Gem.lastPicked;
      }
      return Gem.lastPicked;
  }

  /**
   * Returns the bag position of the first item with this uid, or -1 when there is none.
   */
  public static int indexOfUid(final int uid) {
      for (int i = 0; i < GameUtil.bag.size(); ++i) {
          if (((Gem)GameUtil.bag.elementAt(i)).uid == uid) {
              return i;
          }
      }
      return -1;
  }

  /**
   * Consumable items are reported to the tracker whatever their type. Type 0 is used up on the
   * player, type 1 is equipped in its slot, and other types have no further effect.
   */
  public static void applyGem(final Scene scene, final Gem gem) {
      if (gem.consumable == 1) {
          GameUtil.itemTracker.track(gem.itemId);
      }
      switch (gem.type) {
        case 0: {
          scene.hp += gem.hpBonus;
          // Flat restores come before the percentage restores, and both are capped afterwards.
          scene.mp += gem.mpBonus;
          // hpRestorePct and mpRestorePct restore that percentage of the current maximum, capped
          // at the maximum. Example: maxHp 200 with 25 restores 50.
          scene.hp += scene.maxHp * gem.hpRestorePct / 100;
          scene.mp += scene.maxMp * gem.mpRestorePct / 100;
          if (scene.hp > scene.maxHp) {
        	  scene.hp = scene.maxHp;
          }
          if (scene.mp > scene.maxMp) {
        	  scene.mp = scene.maxMp;
          }
          // The permanent stat gains are applied after the cap, so the raised maximum does not
          // refill hp or mp.
          scene.maxHp += gem.maxHp;
          scene.maxMp += gem.maxMp;
          scene.attack += gem.atk;
          scene.defense += gem.def;
          scene.crit += gem.crit;
          scene.dodge += gem.dodge;
          // Crit is capped at 40 and dodge at 30 after the gains.
          if (scene.crit > 40) {
        	  scene.crit = 40;
          }
          if (scene.dodge > 30) {
        	  scene.dodge = 30;
          }
          break;
        }
        case 1: {
          final int slot = gem.slot;
          final ItemRegistry instance;
          // If the slot is taken, the old item goes back to the bag and its stats are removed
          // before the new item's stats are added.
          if ((instance = ItemRegistry.get(ItemRegistry.current)).equipment[slot] == null) {
              instance.equipment[slot] = gem;
              applyStats(scene, gem, 0);
          }
          else {
              addToBag(instance.equipment[slot]);
              applyStats(scene, instance.equipment[slot], -1);
              instance.equipment[slot] = gem;
              applyStats(scene, gem, 0);
          }
          final Scene scene2 = scene;
          if (gem == null) {
        	  loadIcon(scene2, 1);
          }
          else if (gem.gearImage > 0) {
            loadIcon(scene2, gem.gearImage);
          }
          break;
        }
      }
  }

  /**
   * Swaps image 1 of the scene to imagePrefix + actionIndex + ".png": with prefix "hero" and index
   * 3 the new name is "hero3.png". Nothing happens when the scene has fewer than two image names.
   * Both paths are rooted at GameUtil.basePath.
   */
  public static void loadIcon(final Scene scene, final int actionIndex) {
      if (scene.imageNames.length > 1) {
          final String text = String.valueOf(scene.imagePrefix) + actionIndex + ".png";
          final StringBuffer sb = new StringBuffer();
          sb.append(GameUtil.basePath);
          sb.append("/");
          sb.append(scene.imageNames[1]);
          final StringBuffer sb2 = new StringBuffer();
          sb2.append(GameUtil.basePath);
          sb2.append("/");
          sb2.append(text);
          // The new name is recorded before loading, so the next swap replaces this path.
          scene.imageNames[1] = text;
          int a;
          // reuse the cached image when the old path can be swapped for the new one
          if ((a = GameUtil.imageCache.replace(sb.toString(), sb2.toString())) != -1) {
              scene.images[1] = (Image)((CachedImage)GameUtil.imageCache.entries.elementAt(a)).image;
          }
          else {
        	  scene.images[1] = GameUtil.imageCache.load(sb2.toString(), 0);
          }
      }
  }

  /**
   * Adds the item's gear stats when n is 0 or more, and subtracts them when n is negative. hit
   * goes to attack and evade goes to defense.
   */
  public static void applyStats(final Scene scene, final Gem gem, final int n) {
      if (n >= 0) {
          scene.maxHp += gem.maxHp;
          scene.maxMp += gem.maxMp;
          scene.crit += gem.crit;
          scene.dodge += gem.dodge;
          scene.attack += gem.hit;
          scene.defense += gem.evade;
          scene.poison += gem.poison;
          // The most recently applied item with an element replaces the element setting.
          if (gem.elementPct > 0) {
        	  equippedElementPct = gem.elementPct;
        	  equippedElement = gem.element;
          }
          Gem.fireTotal += gem.fireBonus;
          Gem.iceTotal += gem.iceBonus;
      }
      else {
    	  scene.maxHp -= gem.maxHp;
    	  scene.maxMp -= gem.maxMp;
    	  scene.crit -= gem.crit;
    	  scene.dodge -= gem.dodge;
    	  scene.attack -= gem.hit;
    	  scene.defense -= gem.evade;
    	  scene.poison -= gem.poison;
          // Removing any item that has an element clears the element, whichever item set it.
          if (gem.elementPct > 0) {
        	  equippedElementPct = 0;
        	  equippedElement = 0;
          }
          Gem.fireTotal -= gem.fireBonus;
          Gem.iceTotal -= gem.iceBonus;
          // Removal can lower the maximums, so current hp and mp are pulled down to match.
          if (scene.hp > scene.maxHp) {
        	  scene.hp = scene.maxHp;
          }
          if (scene.mp > scene.maxMp) {
        	  scene.mp = scene.maxMp;
          }
      }
  }

  /**
   * Builds n items, treating 0 or less as 1. s holds effects as "type-value" pairs joined by '+',
   * such as "2-5+6-3". s2 holds socket rows joined by '+', filled in order, and tier is set to
   * their count. Each item then goes through addToBag, so stackable items merge.
   */
  public static void createGems(final int itemId, int n, final String s, final String s2) {
      if (n <= 0) {
          n = 1;
      }
      for (int i = 0; i < n; ++i) {
          final Gem gem = new Gem(itemId);
          if (s != null && s.length() > 0) {
              final String[] b = GameUtil.split(s, '+');
              for (int j = 0; j < b.length; ++j) {
                  final String[] b2 = GameUtil.split(b[j], '-');
                  gem.addEffect(GameUtil.parseInt(b2[0]), GameUtil.parseInt(b2[1]));
              }
          }
          if (s2 != null && s2.length() > 0) {
              final String[] b3 = GameUtil.split(s2, '+');
              gem.socketCount = (byte)b3.length;
              gem.sockets = new short[gem.socketCount];
              gem.tier = gem.socketCount;
              for (int k = 0; k < b3.length; ++k) {
                  gem.socketGem(GameUtil.parseInt(b3[k]));
              }
          }
          addToBag(gem);
      }
  }

  /**
   * The bag is full at bagCapacity entries or more.
   */
  public static boolean isBagFull() {
	  if (GameUtil.bag.size() >= Gem.bagCapacity) {
          return true;
      }
      return false;
  }

  /**
   * Needs a craft result, a stack of at least craftCount, and a free bag slot. It then consumes
   * craftCount copies from the bag entry at index and adds one new result item. For example,
   * craftCount 3 from a stack of 5 leaves 2.
   */
  public static void combine(final Gem gem, final int index) {
      if (gem.craftResult == 0) {
          GameUtil.showMessage("Không thể hợp thành");
          return;
      }
      if (gem.stack < gem.craftCount) {
          GameUtil.showMessage(new StringBuffer().append("Thiếu ").append(gem.craftCount - gem.stack).append(" tư liệu để Hợp thành").toString());
          return;
      }
      if (Gem.bagCapacity - GameUtil.bag.size() <= 0) {
          GameUtil.showMessage("Không gian chưa đủ");
          return;
      }
      for (int i = 0; i < gem.craftCount; ++i) {
    	  consumeOne(index);
      }
      final Gem gem2;
      addToBag(gem2 = new Gem(gem.craftResult));
      GameUtil.showMessage(new StringBuffer().append("Hợp thành thành công:").append(gem2.name).toString());
  }

  /**
   * Merges only when the incoming item's maxStack is above 1 and an entry with the same itemId
   * exists. The existing stack rises by exactly one, whatever the incoming stack is. Otherwise the
   * item is appended with a stack of at least 1. Bag capacity is not checked here.
   */
  public static void addToBag(final Gem gem) {
	  boolean b = true;
      for (int i = 0; i < GameUtil.bag.size(); ++i) {
          final Gem e;
          if ((e = (Gem)GameUtil.bag.elementAt(i)).itemId == gem.itemId && gem.maxStack > 1) {
              e.stack++;
              b = false;
              break;
          }
      }
      if (b) {
          if (gem.stack <= 0) {
              gem.stack = 1;
          }
          GameUtil.bag.addElement(gem);
      }
  }

  /**
   * Out-of-range indices are ignored. The entry's stack drops by one, and the entry is removed
   * once it reaches 0, which shifts later entries down.
   */
  public static void consumeOne(final int n)
  {
	  if (n >= 0 && n < GameUtil.bag.size()) {
          Gem gem;
          if ((gem = (Gem)GameUtil.bag.elementAt(n)).stack > 0 && --gem.stack <= 0) {
              GameUtil.bag.removeElementAt(n);
          }
      }
  }
}
