/*
 * Keeps a fixed array of quick-bar slots, each holding either a consumable card (kind 0) or a
 * skill (kind 1), and keeps back-links in step: a card's uid records its slot index, while a
 * skill's slotIndex and ItemInfo.slotOf[id] record where it sits. placeCard and placeUnit write a
 * slot, release the previous occupant's back-links and prune stale or duplicate entries. draw
 * renders one slot's icon, number and cooldown overlay, and empties a card slot whose stack
 * reached zero. activate maps a visible button through offset to an array index, then either
 * consumes a card or casts a skill after checking readiness, MP, rage and cooldown.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Slot {

    /**
     * Twelve slots in all; activate treats them as pages of six, so offset 1 with button 2 reaches
     * index 8.
     */
    private static int capacity = 12;
    /**
     * Shared by every method here; a null entry means the slot is empty.
     */
    static Slot[] slots = new Slot[capacity];
    // page of the quick bar currently shown; each page holds capacity / 2 slots
    static int offset;
    // 0 = consumable card, 1 = skill
    private int kind;
    /**
     * Set only when kind is 0.
     */
    private Gem card;
    /**
     * Set by placeUnit, when kind is 1.
     */
    private ItemInfo unit;

    /**
     * An out-of-range index is ignored; unlike clearAll, this leaves the card's uid or the skill's
     * slotIndex and slotOf entry as they were.
     */
    public static void clear(int slotIndex) {

        if (ListUtil.isOutOfRange(slotIndex, slots)) {
            return;
        }
        slots[slotIndex] = null;
    }

    /**
     * Back-links are reset before each entry is nulled, so no card or skill still reports a slot
     * afterwards.
     */
    public static void clearAll() {
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i] != null) {
                if (slots[i].kind == 0) {
                    slots[i].card.uid = -1;
                } else {
                    slots[i].unit.slotIndex = -1;
                    ItemInfo.slotOf[slots[i].unit.id] = -1;
                }
            }
            slots[i] = null;
        }
    }

    public static void placeCard(int slotIndex, Gem card) {

        if (ListUtil.isOutOfRange(slotIndex, slots)) {
            return;
        }

        // The old occupant's back-link is released first so it no longer points at this index once
        // it is overwritten.
        if (slots[slotIndex] != null) {
            if (slots[slotIndex].kind == 0) {
                // placing the same card on its own slot again removes it
                if (slots[slotIndex].card.uid == slotIndex && slots[slotIndex].card.itemId == card.itemId) {
                    slots[slotIndex].card.uid = -1;
                    slots[slotIndex] = null;
                    return;
                }
                slots[slotIndex].card.uid = -1;
            } else {
                slots[slotIndex].unit.slotIndex = -1;
                ItemInfo.slotOf[slots[slotIndex].unit.id] = -1;
            }
        }

        slots[slotIndex] = new Slot();
        slots[slotIndex].kind = 0;
        slots[slotIndex].card = card;
        // The cast to byte holds because valid indices run only from 0 to 11.
        slots[slotIndex].card.uid = (byte) slotIndex;

        // drop card slots whose card has moved elsewhere
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i] != null) {
                // Example: a card moved from slot 3 to slot 7 now has uid 7, which differs from 3,
                // so slot 3 is emptied and the card sits in one slot only.
                if (slots[i].kind == 0 && slots[i].card.uid != i) {
                    slots[i] = null;
                }
            }
        }
    }

    public static void placeUnit(int slotIndex, ItemInfo unit) {

        if (ListUtil.isOutOfRange(slotIndex, slots)) {
            return;
        }

        // A card occupant gets its uid reset; a different skill gets its slotIndex and slotOf
        // entry reset before the slot is replaced.
        if (slots[slotIndex] != null) {
            if (slots[slotIndex].kind == 0) {
                slots[slotIndex].card.uid = -1;
            } else {
                // placing the same skill on its own slot again removes it
                if (slots[slotIndex].unit.slotIndex == slotIndex && slots[slotIndex].unit.id == unit.id) {
                    slots[slotIndex].unit.slotIndex = -1;
                    ItemInfo.slotOf[slots[slotIndex].unit.id] = -1;
                    slots[slotIndex] = null;
                    return;
                }
                slots[slotIndex].unit.slotIndex = -1;
                ItemInfo.slotOf[slots[slotIndex].unit.id] = -1;
            }
        }

        slots[slotIndex] = new Slot();
        slots[slotIndex].kind = 1;
        slots[slotIndex].unit = unit;

        // Back-links are written only when a skill was actually given.
        if (slots[slotIndex].unit != null) {
            slots[slotIndex].unit.slotIndex = (byte) slotIndex;
            ItemInfo.slotOf[slots[slotIndex].unit.id] = slotIndex;
        }

        // a skill may only sit in one slot
        for (int i = 0; i < slots.length; ++i) {
            // The slot just written is skipped so the duplicate sweep cannot remove the new entry.
            if (i == slotIndex) {
                continue;
            }
            if (slots[i] != null) {
                if (slots[i].kind == 1) {
                    if (slots[i].unit != null) {
                        // Example: a skill with id 5 already in slot 2 and now placed on slot 9
                        // causes slot 2 to be emptied.
                        if (slots[i].unit.id == slots[slotIndex].unit.id) {
                            slots[i].unit.slotIndex = -1;
                            ItemInfo.slotOf[slots[i].unit.id] = -1;
                            slots[i] = null;
                        }
                    }
                }
            }
        }
    }

    public static void draw(Graphics g, int slotIndex, int x, int y) {

        if (ListUtil.isOutOfRange(slotIndex, slots)) {
            return;
        }
        if (slots[slotIndex] == null) {
            return;
        }

        int icon = 0;
        int count=0;
        if (slots[slotIndex].kind == 1) {
            icon = slots[slotIndex].unit.iconId;
            // A skill whose id lies outside the levels table draws nothing at all.
            if (ListUtil.isOutOfRange(slots[slotIndex].unit.id, ItemInfo.levels)) {
                return;
            }
            count = ItemInfo.levels[slots[slotIndex].unit.id];
        } else {
            // For cards the icon comes from iconId and the number shown is the stack count.
            icon = slots[slotIndex].card.iconId;
            count = slots[slotIndex].card.stack;
        }

        GameUtil.drawIcon(g, slots[slotIndex].kind, icon, x, y);

        // The stack count is drawn before the check, so a card at zero appears for one draw and is
        // then removed from its slot.
        if (slots[slotIndex].kind == 0) {
            StringBuffer s = new StringBuffer();
            s.append(count);
            GameUtil.drawText(g, s.toString(), x, y, 0);
            if(count<=0) {
                slots[slotIndex]=null;
                return;
            }
        }

        if (slots[slotIndex].kind == 1) {

            int unitKind = slots[slotIndex].unit.id;

            // Drawing stops here if the skill id has no cooldown entry.
            if (ListUtil.isOutOfRange(unitKind, ItemInfo.cooldownLeft)) {
                return;
            }
            // cooldown indicator
            if (ItemInfo.cooldownLeft[unitKind] > 0) {
                // Remaining cooldown mapped to 0..360 degrees; with 30 of 60 turns left sweep is 180,
                // leaving a 180-degree arc drawn.
                int sweep = GameUtil.scale(ItemInfo.cooldownLeft[unitKind], ItemInfo.cooldownTotal[unitKind], 360);
                // The last two turns are shown as a filled circle instead of an arc: 8 pixels wide
                // and inset by 4 with one turn left, the full 16 pixels with two left.
                if (ItemInfo.cooldownLeft[unitKind] == 1) {
                    g.setColor(0xff00ff);
                    g.fillArc(x + 4, y + 4, 8, 8, 0, 360);
                } else if (ItemInfo.cooldownLeft[unitKind] == 2) {
                    g.setColor(0xff00ff);
                    g.fillArc(x, y, 16, 16, 0, 360);
                } else {
                    g.setColor(0x585858);
                    // The grey arc starts at 90 degrees and its 20-pixel box reaches 2 pixels past
                    // the 16-pixel circle on each side.
                    g.fillArc(x - 2, y - 2, 20, 20, 90, 360 - sweep);
                }
            }
        }
    }

    public static void activate(int slotIndex) {
        // Example: offset 1 and button 2 with capacity 12 give 1 * 6 + 2 = 8.
        int i = offset * (capacity / 2) + slotIndex;

        if (ListUtil.isOutOfRange(i, slots)) {
            return;
        }
        if (slots[i] == null) {
            return;
        }

        switch (slots[i].kind) {
            case 0: {
                // The card is used only if a bag entry is found for this slot index; otherwise the
                // switch breaks and nothing happens.
                int bagIndex = Gem.indexOfUid(i);
                if (bagIndex != -1) {
                    // A player whose level is below the card's minLevel gets a message and nothing
                    // is consumed.
                    if (GameUtil.player.level < slots[i].card.minLevel) {
                        GameUtil.showMessage("Cấp bậc chưa đủ");
                        return;
                    }
                    Gem.applyGem(GameUtil.player, slots[i].card);
                    Gem.consumeOne(bagIndex);
                    // After one item is consumed, every card slot whose stack reached zero is
                    // emptied and its uid reset.
                    for (int si = 0; si < slots.length; ++si) {
                        if (slots[si] != null && slots[si].card != null) {
                            if (slots[si].card.stack== 0) {
                                slots[si].card.uid = -1;
                                slots[si] = null;
                            }
                        }
                    }
                    return;
                }
                break;
            }
            case 1: {
                if (!GameUtil.canAct()) {
                    return;
                }
                int unitKind = slots[i].unit.id;
                int actionId = slots[i].unit.actionId;
                // In state 1, or when the player is not ready, cannot act or is locked, the press
                // is ignored with no message.
                if (GameUtil.player.state == 1) {
                    return;
                } else {
                    if (!GameUtil.player.isReady()) {
                        return;
                    }
                    if (!GameUtil.canAct()) {
                        return;
                    }
                    if (GameUtil.locked || GameUtil.lockTimer > 0) {
                        return;
                    }
                }

                if (ListUtil.isOutOfRange(unitKind, ItemInfo.cooldownLeft)) {
                    return;
                }

                // While the skill is cooling down, the press only sets actionState to 4.
                if (ItemInfo.cooldownLeft[unitKind] > 0) {
                    GameUtil.player.actionState = 4;
                    return;
                }

                // costs and cooldown shrink with the skill level, down to 10
                ItemInfo unit = new ItemInfo(unitKind);
                // Example: mpCost 30, mpCostPerLevel 5 and level 3 give 15; at level 5 the result
                // 5 is raised to the floor of 10.
                unit.mpCost-= unit.mpCostPerLevel * ItemInfo.levels[unit.id];
                if (unit.mpCost < 10) {
                    unit.mpCost = 10;
                }
                unit.cooldown -= ItemInfo.levels[unit.id] * unit.cooldownPerLevel;
                if (unit.cooldown < 10) {
                    unit.cooldown = 10;
                }

                // Too little MP shows a notice and a hint and returns before any cost is taken.
                if (GameUtil.player.mp < unit.mpCost) {
                    Notice.show("MP chưa đủ!", 0xff0000);
                    GameUtil.player.actionState = 4;
                    GameUtil.showHint(1);
                    return;
                }

                // Rage is checked only for skills with a positive rageCost.
                if (unit.rageCost > 0) {
                    if (GameUtil.rage < unit.rageCost) {
                        Notice.show("Tức giận chưa đủ!", 0xff0000);
                        GameUtil.player.actionState = 4;
                        return;
                    }
                }
                GameUtil.rage -= unit.rageCost;
                GameUtil.player.castTimer = 10;

                GameUtil.player.mp -= unit.mpCost;

                // Left and total are set to the same value, so the sweep draw computes starts from
                // a full cooldown.
                ItemInfo.cooldownLeft[unitKind] = ItemInfo.cooldownTotal[unitKind] = unit.cooldown;

                // Costs and cooldown are all applied before the cast, so a cast always follows the
                // deductions.
                GameUtil.player.castSkill(actionId);
                Achievements.levelCount++;

                break;
            }
        }
    }
}
