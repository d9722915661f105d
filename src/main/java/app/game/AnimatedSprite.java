/*
 * Loads a sprite's part, frame and sequence tables and their images, steps through a sequence one
 * frame at a time, and draws frames by placing image regions on screen. loadSprite fills the
 * inherited tables and the images array. setSequence picks a sequence and sets frameIndex; update
 * or advance then move seqFrame, with clampFrame wrapping it. drawCurrent and drawParts render the
 * frame in frameIndex. drawSceneLayer instead treats the current frame's elements as screen
 * widgets, and the box getters read the current or a given frame, mirrored about x 0 when flipMode
 * is non-zero.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends SpriteData
{
    byte alphaMode;
    byte layer;
    int restartFrame;
    int pauseTicks;
    /**
     * -1 means no pin; any other value is forced into seqFrame by setSequence, update and advance.
     */
    int fixedFrame;
    short speed;
    int startFrame;
    int animDelay;
    int pivotX;
    int pivotY;
    byte flipMode;
    int drawX;
    int drawY;
    int offsetX;
    int offsetY;
    int scaleX;
    int scaleY;
    int colorMode;
    int blend;
    int lastFrame;
    int lastSeq;
    int pauseFlag;
    /**
     * Index into frames of the frame to draw; set from the current sequence by setSequence and
     * update, but not by advance.
     */
    int frameIndex;
    int seqIndex;
    /**
     * Position inside the current sequence's frameIds; moved by update and advance, and wrapped by
     * clampFrame to restartFrame.
     */
    int seqFrame;
    int seqLength;
    /**
     * Ticks per seqFrame step; set to 1 only in loadSprite, and update and advance take
     * frameCounter modulo it, so a sprite must be loaded before it is stepped.
     */
    private byte frameDelay;
    private byte frameCounter;
    Image images[];
    Image altImages[];
    /**
     * When non-zero, drawParts uses this in place of its mode argument, and setSequenceTransform
     * sets it.
     */
    int transform;
    int stateTicks;
    int hitX;
    int hitY;
    int hitFlags;
    int state;
    int stateElapsed;
    int userData;
    int userFlags;
    String names[];
    /**
     * Cursor used only by drawSequence; it is shared by every sequence passed to that method.
     */
    private int seqCursor;
    boolean paused;
    // Result of applying a transform (row) on top of a part's own transform (column)
    private static byte TRANSFORMS[][] = {
        {
            0, 0, 0, 0, 0, 0, 0, 0
        }, {
            1, 0, 3, 2, 6, 7, 4, 5
        }, {
            2, 3, 0, 1, 5, 4, 7, 6
        }, {
            3, 2, 1, 0, 7, 6, 5, 4
        }, {
            4, 5, 6, 7, 0, 1, 2, 3
        }, {
            5, 4, 7, 6, 2, 3, 0, 1
        }, {
            6, 7, 4, 5, 1, 0, 3, 2
        }, {
            7, 6, 5, 4, 3, 2, 1, 0
        }
    };

    public AnimatedSprite()
    {
        // Starts with no pinned frame; frameCounter starts at 2, so the first step lands on a
        // multiple of frameDelay.
        fixedFrame = -1;
        frameCounter = 2;
    }

    public AnimatedSprite(String name, int mode)
    {
        fixedFrame = -1;
        frameCounter = 2;
        loadSprite(name, name, mode);
    }

    public AnimatedSprite(String name)
    {
        fixedFrame = -1;
        frameCounter = 2;
        loadSprite(name, name, 0);
    }

    public AnimatedSprite(String name, String dataName, int mode)
    {
        fixedFrame = -1;
        frameCounter = 2;
        loadSprite(name, dataName, mode);
    }

    public final void load(String name, int mode)
    {
        loadSprite(name, name, mode);
    }

    public final void loadSprite(String name, String dataName, int mode)
    {
        // Images are looked up under name while the table data comes from dataName, so two sprites
        // can share data but use different images.
        String path = (new StringBuffer()).append(GameUtil.basePath).append(name).toString();
        app.game.SpriteData loaded;
        // When the data loads, all five inherited tables are replaced; otherwise the fields keep
        // whatever they held before.
        if ((loaded = GameUtil.loadSpriteData((new StringBuffer()).append(GameUtil.basePath).append(dataName).toString(), mode)) != null)
        {
            imageNames = loaded.imageNames;
            parts = loaded.parts;
            frames = loaded.frames;
            sequences = loaded.sequences;
            meta = loaded.meta;
        }
        if (imageNames == null)
        {
            images = new Image[1];
            // Without image names, one image is loaded from the sprite path with its last three
            // characters replaced by "png", so "hero.xyz" becomes "hero.png".
            path = (new StringBuffer()).append(path.substring(0, path.length() - 3)).append("png").toString();
            images[0] = GameUtil.loadImage(path, mode);
        } else
        {
            // One image per image name, in the same order, so a part's imageIndex selects its
            // image.
            images = new Image[imageNames.length];
            for (int n = 0; n < imageNames.length; n++)
            {
                StringBuffer buffer;
                (buffer = new StringBuffer()).append(GameUtil.basePath);
                buffer.append("/");
                buffer.append(imageNames[n]);
                images[n] = GameUtil.loadImage(buffer.toString(), mode);
            }

        }
        // With a delay of 1, every update or advance call moves one frame forward.
        frameDelay = 1;
    }

    public final void setSequenceTransform(int sequence, int transformId)
    {
        // The sequence is chosen first so the transform is set after the frame index is already
        // valid.
        setSequence(sequence);
        transform = transformId;
    }

    public final void setSequence(int sequence)
    {
        // Does nothing until sequence data exists, so frameIndex keeps its old value.
        if (sequences == null)
        {
            return;
        }
        if (sequences.length == 0)
        {
            return;
        }
        // An invalid sequence number falls back to sequence 0 rather than being ignored.
        if (sequence < 0 || sequence >= sequences.length)
        {
            sequence = 0;
        }
        seqIndex = sequence;
        if (fixedFrame != -1)
        {
            seqFrame = fixedFrame;
        }
        // seqFrame is carried over when switching sequences and is reset to 0 only if it falls
        // outside the new sequence.
        if (seqFrame < 0 || seqFrame >= sequences[seqIndex].frameIds.length)
        {
            seqFrame = 0;
        }
        // An empty sequence leaves frameIndex unchanged but still sets seqLength to 0.
        if (sequences[seqIndex].frameIds.length > 0)
        {
            frameIndex = sequences[seqIndex].frameIds[seqFrame];
        }
        seqLength = sequences[seqIndex].frameIds.length;
    }

    public final int getFrameCount(int sequence)
    {
        // Gives 0 when there is no data or the number is past the last sequence.
        if (sequences == null || sequence >= sequences.length)
        {
            return 0;
        } else
        {
            return sequences[sequence].frameIds.length;
        }
    }

    public final int getFrame(int sequence, int index)
    {
        // Any invalid sequence or index yields frame 0 rather than an error.
        if (sequences == null || sequence < 0 || sequence >= sequences.length)
        {
            return 0;
        }
        if (index >= sequences[sequence].frameIds.length)
        {
            return 0;
        } else
        {
            return sequences[sequence].frameIds[index];
        }
    }

    public final void drawSequence(Graphics g, int x, int y, int sequence, int extra)
    {
        // Draws one frame per call and then moves the cursor, so the rate follows the caller's
        // draw rate, not frameDelay.
        drawParts(g, x, y, getFrame(sequence, seqCursor), images, 0);
        seqCursor++;
        // Wraps to the start; for a 3-frame sequence the cursor runs 0, 1, 2, 0.
        if (seqCursor >= sequences[sequence].frameIds.length)
        {
            seqCursor = 0;
        }
    }

    public final void drawSequenceFrame(Graphics g, int x, int y, int sequence, int extra, int tick)
    {
        // Picks the frame from an outside counter, so tick 7 on a 3-frame sequence shows index 1.
        drawParts(g, x, y, getFrame(sequence, tick % sequences[sequence].frameIds.length), images, 0);
    }

    public final int drawParts(Graphics g, int x, int y, int frame, Image imageSet[], int mode)
    {
        // Returns 0 when nothing can be drawn; otherwise it returns the frame number it drew.
        if (frames == null || frame < 0 || frame >= frames.length || imageSet == null)
        {
            return 0;
        }
        drawX = x;
        drawY = y;
        // Each placement row holds a part index, an x and y offset relative to the frame origin,
        // and the part's own transform.
        int count = frames[frame].placements.length;
        for (int n = 0; n < count; n++)
        {
            short part = frames[frame].placements[n][0];
            int partX = frames[frame].placements[n][1];
            int partY = frames[frame].placements[n][2];
            int partTransform = frames[frame].placements[n][3];
            // Width and height are swapped for rotated parts, so clipW/clipH follow the part's
            // drawn orientation for the screen-cull test.
            short clipW = parts[part].width;
            short clipH = parts[part].height;
            if (GameUtil.isRotated(partTransform))
            {
                clipW = parts[part].height;
                clipH = parts[part].width;
            }
            // The sprite's own transform overrides the mode argument for this and all later parts.
            if (transform != 0)
            {
                mode = transform;
            }
            if (mode > 0)
            {
                Bounds bounds = parts[part];
                int tx = partX;
                int ty = partY;
                int swap;
                // Moves each part's offset to match the whole-frame transform; the subtracted
                // width or height keeps the part's far edge at the mirrored position. For example,
                // with mode 2, an unrotated part at x 10 with a width of 6 moves to -16.
                switch (mode)
                {
                default:
                    break;

                case 4: // '\004'
                    swap = tx;
                    tx = ty;
                    ty = swap;
                    break;

                case 5: // '\005'
                    swap = tx;
                    if (!GameUtil.isRotated(partTransform))
                    {
                        tx = -ty - bounds.height;
                    } else
                    {
                        tx = -ty - bounds.width;
                    }
                    ty = swap;
                    break;

                case 6: // '\006'
                    swap = ty;
                    if (!GameUtil.isRotated(partTransform))
                    {
                        ty = -tx - bounds.width;
                    } else
                    {
                        ty = -tx - bounds.height;
                    }
                    tx = swap;
                    break;

                case 7: // '\007'
                    swap = tx;
                    if (!GameUtil.isRotated(partTransform))
                    {
                        tx = -ty - bounds.height;
                        ty = -swap - bounds.width;
                    } else
                    {
                        tx = -ty - bounds.width;
                        ty = -swap - bounds.height;
                    }
                    break;

                case 1: // '\001'
                    if (!GameUtil.isRotated(partTransform))
                    {
                        ty = -ty - bounds.height;
                    } else
                    {
                        ty = -ty - bounds.width;
                    }
                    break;

                case 2: // '\002'
                    if (!GameUtil.isRotated(partTransform))
                    {
                        tx = -tx - bounds.width;
                    } else
                    {
                        tx = -tx - bounds.height;
                    }
                    break;

                case 3: // '\003'
                    if (!GameUtil.isRotated(partTransform))
                    {
                        tx = -tx - bounds.width;
                        ty = -ty - bounds.height;
                    } else
                    {
                        tx = -tx - bounds.height;
                        ty = -ty - bounds.width;
                    }
                    break;
                }
                Point point = new Point(tx, ty);
                partX = point.x;
                partY = point.y;
                // Mode 2 only mirrors x in place, so it needs no shift; the other modes shift by
                // the frame's extent.
                if (mode > 0 && mode != 2)
                {
                    // Extent of the whole frame, used to shift the transformed parts back into place
                    int placementCount = frames[frame].placements.length;
                    // The minimums start at 0, so the frame origin is always inside the measured
                    // area; extents use unrotated part sizes.
                    int minX = 0;
                    int minY = 0;
                    int maxX = -9999;
                    int maxY = -9999;
                    for (int p = 0; p < placementCount; p++)
                    {
                        short other = frames[frame].placements[p][0];
                        short otherX = frames[frame].placements[p][1];
                        short otherY = frames[frame].placements[p][2];
                        minX = GameUtil.min(otherX, minX);
                        minY = GameUtil.min(otherY, minY);
                        maxX = GameUtil.max(otherX + parts[other].width, maxX);
                        maxY = GameUtil.max(otherY + parts[other].height, maxY);
                    }

                    Bounds area = new Bounds(x + minX, y + minY, maxX - minX, maxY - minY);
                    Point offset = new Point();
                    // The shift reads the transform field rather than mode, so when the caller
                    // passes a mode while transform is 0 no shift is added. For example, parts
                    // spanning y -40 to 0 give an area height of 40, so transform 1 gives offset y
                    // -40 and transform 5 gives offsets of -20 and -20.
                    switch (transform)
                    {
                    default:
                        break;

                    case 1: // '\001'
                    case 3: // '\003'
                        offset.y = -area.height;
                        break;

                    case 5: // '\005'
                    case 7: // '\007'
                        offset.x = -(area.height / 2);
                        offset.y = -(area.height / 2);
                        break;

                    case 4: // '\004'
                    case 6: // '\006'
                        offset.x = area.height / 2;
                        offset.y = -(area.height / 2);
                        break;
                    }
                    partX = point.x + offset.x;
                    partY = point.y + offset.y;
                }
                // A part with no transform takes the frame's transform; otherwise the two are
                // combined through the table, so mode 2 on a part transform of 1 gives 3.
                partTransform = partTransform == 0 ? mode : TRANSFORMS[mode][partTransform];
            }
            // Parts entirely off screen are skipped; the test uses the swapped width and height
            // for rotated parts.
            if (GameUtil.intersects(x + partX, y + partY, clipW, clipH, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight))
            {
                GameUtil.drawRegion(g, imageSet[parts[part].imageIndex], parts[part].x, parts[part].y, parts[part].width, parts[part].height, x + partX, y + partY, partTransform, true);
            }
        }

        return frame;
    }

    public final void drawScene(Graphics g, int originX, int originY, Scene scene)
    {
        drawSceneLayer(g, originX, originY, scene, 0);
    }

    public final void drawSceneLayer(Graphics g, int originX, int originY, Scene scene, int drawLayer)
    {
        // Does nothing unless frameIndex names a frame that holds an element list.
        if (frames == null || frameIndex < 0 || frameIndex >= frames.length)
        {
            return;
        }
        if (frames[frameIndex].elements == null)
        {
            return;
        }
        for (int n = 0; n < frames[frameIndex].elements.size(); n++)
        {
            Sprite element = (Sprite)frames[frameIndex].elements.elementAt(n);
            boolean flag = false;
            // Only elements of the requested layer are drawn; skipped elements also skip the clip
            // reset at the end of the loop.
            if (element.layer != drawLayer)
            {
                continue;
            }
            flag = true;
            // An element whose name has a flag index is hidden when the scene has the flag "000"
            // plus that name set.
            if (GameUtil.flagIndex(element.name) != -1)
            {
                StringBuffer buffer;
                (buffer = new StringBuffer()).append("000");
                buffer.append(element.name);
                if (GameUtil.isFlagSet(buffer.toString(), scene))
                {
                    flag = false;
                }
            }
            if (flag)
            {
                short left = element.bounds.x;
                short top = element.bounds.y;
                short width = element.bounds.width;
                short height = element.bounds.height;
                int x = originX + left;
                int y = originY + top;
                // Colour resets to white for each element, so one element's colour does not carry
                // into the next.
                g.setColor(0xffffff);
                switch (element.type)
                {
                default:
                    break;

                case 1: // '\001'
                    element.applyColor(g);
                    g.fillRect(x, y, width, height);
                    break;

                case 14: // '\016'
                    if (element.visible)
                    {
                        // Keeps the panel 3 pixels inside the screen, so with a screen 240 wide
                        // and a width of 50, an x of 220 moves to 187 and an x of -5 moves to 3.
                        if (x < 0)
                        {
                            x = 3;
                        }
                        if (y < 0)
                        {
                            y = 3;
                        }
                        if (width + x > GameCanvas.screenWidth - 3)
                        {
                            x = GameCanvas.screenWidth - width - 3;
                        }
                        if (height + y > GameCanvas.screenHeight - 3)
                        {
                            y = GameCanvas.screenHeight - height - 3;
                        }
                        if (element.label != null)
                        {
                            // The panel frame is drawn 3 pixels larger on each side than the text
                            // area.
                            GameUtil.drawPanel(g, x - 3, y - 3, width + 6, height + 6);
                            element.label.draw(g, x, y);
                        }
                    }
                    break;

                case 2: // '\002'
                    // For this text form the value is packed: bits 16 to 23 and bits 8 to 15 are
                    // shown as "a:b", so 0x0A1E00 prints "10:30".
                    if (element.text.length() >= 8 && element.text.substring(1, 7).equals("saveN4"))
                    {
                        int value = element.getValue(scene);
                        int high = value >> 16 & 0xff;
                        GameUtil.drawText(g, (new StringBuffer()).append(high).append(":").append(value >> 8 & 0xff).toString(), x, y, 0);
                        break;
                    }
                    if (element.needsRefresh())
                    {
                        // Text after the first comma gives the colour; any parsed result other
                        // than 9898998 replaces element.color.
                        int comma = element.text.indexOf(",");
                        if (comma != -1)
                        {
                            int parsed;
                            if ((parsed = GameUtil.parseInt(element.text.substring(comma + 1, element.text.length()))) != 9898998)
                            {
                                element.color = parsed;
                            }
                        }
                    }
                    StringBuffer valueBuffer;
                    (valueBuffer = new StringBuffer()).append(element.getValue(scene));
                    GameUtil.drawValueText(g, valueBuffer.toString(), x, y, element.color);
                    break;

                case 3: // '\003'
                    if (element.label == null)
                    {
                        // The literal "LK" becomes a link-text string wrapped as "{4...}" before
                        // it is turned into a label.
                        if (element.text.equals("LK"))
                        {
                            element.text = (new StringBuffer()).append("{4").append(AppConfig.getLinkText()).append("}").toString();
                        }
                        // The label is built once and reused on later draws.
                        element.label = new ColoredText(element.text);
                    }
                    if (element.label != null)
                    {
                        // Centred in the element box by the label's widest line and one font unit
                        // of height.
                        element.label.draw(g, x + (element.bounds.width - element.label.maxWidth) / 2, y + (element.bounds.height - GameCanvas.fontCharWidth) / 2);
                    }
                    break;

                case 4: // '\004'
                    if (element.args == null)
                    {
                        // Needs at least four comma fields: draw mode, a "+"-separated frame map,
                        // a value key and an animation name.
                        element.args = GameUtil.split(element.text, ',');
                    }
                    if (element.args != null && element.args.length >= 4)
                    {
                        int drawMode = GameUtil.parseInt(element.args[0]);
                        if (element.frameArgs == null)
                        {
                            element.frameArgs = GameUtil.split(element.args[1], '+');
                            element.frameMap = new int[element.frameArgs.length];
                            for (int k = 0; k < element.frameArgs.length; k++)
                            {
                                element.frameMap[k] = GameUtil.parseInt(element.frameArgs[k]);
                            }

                        }
                        String valueKey = element.args[2];
                        String animationName = element.args[3];
                        int value;
                        // A value that indexes the frame map is replaced by the mapped entry;
                        // otherwise the raw value is used as is.
                        if (!ListUtil.isOutOfRange((value = Sprite.resolveValue(valueKey, scene)), element.frameMap))
                        {
                            value = element.frameMap[value];
                        }
                        // The animation is requested on every draw.
                        element.loadAnimation(animationName);
                        if (element.animation != null && element.animation.sequences != null)
                        {
                            switch (drawMode)
                            {
                            case 0: // '\0'
                                // Mode 0 draws a single part, mode 1 a whole frame, and mode 2
                                // plays a sequence and steps it once per draw.
                                element.animation.drawAt(g, x, y, value, 0);
                                break;

                            case 1: // '\001'
                                element.animation.drawParts(g, x, y, value, element.animation.images, 0);
                                break;

                            case 2: // '\002'
                                element.animation.setSequence(value);
                                element.animation.drawCurrent(g, x, y);
                                element.animation.advance();
                                break;

                            default:
                                break;
                            }
                        }
                    }
                    break;

                case 5: // '\005'
                    if (element.animation == null)
                    {
                        // Parsed only while no animation is loaded, so a name that fails to load
                        // is parsed again on the next draw.
                        element.spriteArgs = GameUtil.split(element.text, ',');
                        if (element.spriteArgs != null && element.spriteArgs.length >= 3)
                        {
                            String animationName = element.spriteArgs[0];
                            element.sequence = GameUtil.parseInt(element.spriteArgs[1]);
                            element.flip = GameUtil.parseInt(element.spriteArgs[2]);
                            element.loadAnimation(animationName);
                        }
                    }
                    if (element.spriteArgs != null && element.spriteArgs.length > 0 && element.spriteArgs[0].equals("role"))
                    {
                        // The text "role" draws the player's first sequence anchored at the bottom
                        // centre of the element.
                        GameUtil.player.drawSequence(g, x + element.bounds.width / 2, y + element.bounds.height, 0, 0);
                    }
                    if (element.animation != null && element.animation.sequences != null)
                    {
                        // Setting the sequence on every draw refreshes frameIndex from the
                        // seqFrame that advance moved on the previous draw.
                        element.animation.animDelay = element.sequence;
                        element.animation.setSequence(element.sequence);
                        element.animation.flipMode = (byte)element.flip;
                        if (element.flip == 0)
                        {
                            element.animation.drawCurrent(g, x + element.bounds.width / 2, y + element.bounds.height);
                        } else
                        {
                            // A non-zero flip draws the current frame with mode 2, which mirrors
                            // it horizontally.
                            element.animation.drawParts(g, x + element.bounds.width / 2, y + element.bounds.height, element.animation.frameIndex, element.animation.images, 2);
                        }
                        element.animation.advance();
                    }
                    break;

                case 6: // '\006'
                    if (element.menu == null)
                    {
                        String menuArgs[];
                        // Needs six comma fields: x, y, columns, rows, mode and visible rows; the
                        // menu is built once and then repainted each draw.
                        if ((menuArgs = GameUtil.split(element.text, ',')) != null && menuArgs.length >= 6)
                        {
                            int menuX = GameUtil.parseInt(menuArgs[0]);
                            int menuY = GameUtil.parseInt(menuArgs[1]);
                            int columns = GameUtil.parseInt(menuArgs[2]);
                            int rows = GameUtil.parseInt(menuArgs[3]);
                            String menuMode = menuArgs[4];
                            int visibleRows = GameUtil.parseInt(menuArgs[5]);
                            if (menuMode.equals("arm"))
                            {
                                element.menu = new PageMenu(menuX, menuY, GameUtil.bag, columns, rows);
                                // The "arm" and "buy" menus start with no selection, while "arms"
                                // keeps the menu's default.
                                element.menu.selectedIndex = -1;
                            } else
                            if (menuMode.equals("buy"))
                            {
                                element.menu = new PageMenu(menuX, menuY, GameUtil.bagItems, columns, rows);
                                element.menu.selectedIndex = -1;
                            } else
                            if (menuMode.equals("arms"))
                            {
                                element.menu = new PageMenu(menuX, menuY, GameUtil.bag, columns, rows);
                            }
                            // Any other mode leaves menu null, and the element draws nothing.
                            if (element.menu != null)
                            {
                                element.menu.visibleRows = (byte)visibleRows;
                                element.menu.originX = x;
                                element.menu.originY = y;
                                element.menu.loadMessageFile(menuMode);
                            }
                        }
                    }
                    if (element.menu != null)
                    {
                        element.menu.paint(g);
                    }
                    break;

                case 7: // '\007'
                    ItemRegistry registry = ItemRegistry.get(ItemRegistry.current);
                    int itemIndex;
                    // An invalid index or an empty slot goes straight to the next element without
                    // resetting the clip.
                    if (!ListUtil.isOutOfRange((itemIndex = GameUtil.parseInt(element.text)), registry.equipment) && registry.equipment[itemIndex] != null)
                    {
                        GameUtil.drawIcon(g, 0, registry.equipment[itemIndex].iconId, x, y);
                        break;
                    }
                    continue;

                case 8: // '\b'
                    int itemId = GameUtil.parseInt(element.text);
                    // The icon id comes from field 11 of the item's values, and the item's name is
                    // drawn at the same position.
                    GameUtil.drawIcon(g, 1, ItemInfo.instance.getValue(itemId, 11), x, y);
                    StringBuffer nameBuffer;
                    (nameBuffer = new StringBuffer()).append(ItemInfo.names[itemId]);
                    GameUtil.drawValueText(g, nameBuffer.toString(), x, y, 0);
                    // When the owner's selection is out of range, the loop moves to the next
                    // element.
                    if (ListUtil.isOutOfRange(scene.owner.selectedIndex, scene.frames[scene.frameIndex].elements))
                    {
                        continue;
                    }
                    Sprite selected;
                    if ((selected = (Sprite)scene.frames[scene.frameIndex].elements.elementAt(scene.owner.selectedIndex)) != null && selected.bounds != null)
                    {
                        // Records the selected element's text as the current item id, for other
                        // code to read.
                        PageMenu.currentItemId = GameUtil.parseInt(selected.text);
                    }
                    break;

                case 9: // '\t'
                    Slot.draw(g, GameUtil.parseInt(element.text), x, y);
                    break;

                case 10: // '\n'
                    String listArgs[];
                    if ((listArgs = GameUtil.split(element.text, ',')) != null && listArgs.length >= 4)
                    {
                        if (element.menu == null)
                        {
                            String entries[] = GameUtil.split(listArgs[0], '+');
                            int pageSize = GameUtil.parseInt(listArgs[1]);
                            GameUtil.parseInt(listArgs[2]);
                            String listMode = listArgs[3];
                            // A page size of 0 or one at least as large as the list becomes the
                            // entry count, so 5 entries with a size of 0 give 5; a single entry
                            // keeps its size.
                            if (pageSize == 0 || pageSize >= entries.length)
                            {
                                if (entries.length > 1)
                                {
                                    pageSize = entries.length;
                                }
                            }
                            if (element.name.equals("nhi\u1ec7m v\u1ee5 th\u1ef1c \u0111\u01a1n"))
                            {
                                // For the two named lists an empty source skips the element
                                // without building the menu, so it is tried again on the next
                                // draw.
                                if ((entries = Quest.activeTitles()).length == 0)
                                {
                                    continue;
                                }
                            } else
                            if (element.name.equals("th\u00e0nh t\u1ef1u th\u1ef1c \u0111\u01a1n") && (entries = Achievements.getStatusList()).length == 0)
                            {
                                continue;
                            }
                            element.menu = new PageMenu(x, y, null, entries, pageSize);
                            element.menu.loadMessageFile(listMode);
                            element.menu.rowHeight = 21;
                            element.menu.itemWidth = width;
                            element.menu.listHeight = height;
                            element.menu.originX = x;
                            element.menu.originY = y;
                            element.menu.active = false;
                        }
                        if (element.menu != null)
                        {
                            // The two named lists are reloaded from their sources on every draw so
                            // that changes show at once.
                            String entries[] = element.menu.items;
                            if (element.name.equals("nhi\u1ec7m v\u1ee5 th\u1ef1c \u0111\u01a1n"))
                            {
                                entries = Quest.activeTitles();
                                element.menu.setItems(entries);
                            } else
                            if (element.name.equals("th\u00e0nh t\u1ef1u th\u1ef1c \u0111\u01a1n"))
                            {
                                entries = Achievements.getStatusList();
                                element.menu.setItems(entries);
                            }
                            // Any other element name keeps the menu's own entries; the list is
                            // refreshed each draw and shows at most 4 rows.
                            element.menu.visibleRows = (byte)entries.length;
                            if (element.menu.visibleRows > 4)
                            {
                                element.menu.visibleRows = 4;
                            }
                            element.menu.paint(g);
                        }
                    }
                    break;

                case 11: // '\013'
                    int scrollWidth = GameUtil.textWidth(element.text);
                    // Clips to the element box so the scrolling text is cut at its edges; the clip
                    // is reset after the switch.
                    g.setClip(x, y, width, height);
                    GameUtil.drawText(g, element.text, (x + (element.bounds.width - scrollWidth) / 2) - element.scrollOffset, y + element.bounds.height / 2, 0);
                    element.scrollOffset++;
                    // With a box 100 wide and text 40 wide, the text starts 30 in from the left
                    // and moves one pixel per draw; once the offset passes 70 it resets to -70, so
                    // the text re-enters at the right edge.
                    if (element.scrollOffset > scrollWidth + (element.bounds.width - scrollWidth) / 2)
                    {
                        element.scrollOffset = -element.bounds.width + (element.bounds.width - scrollWidth) / 2;
                    }
                    break;

                case 12: // '\f'
                    int textWidth = GameUtil.textWidth(element.text);
                    // Centred on the element box, with y at its vertical middle.
                    GameUtil.drawText(g, element.text, (x + element.bounds.width / 2) - textWidth / 2, y + element.bounds.height / 2, 0);
                    break;

                case 13: // '\r'
                    // The arguments are split again only when the element reports it needs a
                    // refresh.
                    if (element.needsRefresh())
                    {
                        element.barArgs = GameUtil.split(element.text, ',');
                    }
                    if (element.barArgs != null)
                    {
                        if (element.barArgs.length >= 3)
                        {
                            int barPart = GameUtil.parseInt(element.barArgs[0]);
                            int current = Sprite.resolveValue(element.barArgs[1], scene);
                            int maximum = Sprite.resolveValue(element.barArgs[2], scene);
                            // A maximum of 0 draws nothing, which also avoids a division by zero.
                            if (scene != null && scene.sequences != null && maximum != 0)
                            {
                                int barWidth;
                                // The bar width is in proportion and capped at the box width, so
                                // 30 of 120 in a box 80 wide gives 20.
                                if ((barWidth = (current * element.bounds.width) / maximum) > element.bounds.width)
                                {
                                    barWidth = element.bounds.width;
                                }
                                // Draws a part of the scene sprite clipped to the bar rectangle,
                                // so only the filled share shows.
                                scene.drawPart(g, x, y, barPart, 0, new Bounds(x, y, barWidth, element.bounds.height));
                            }
                        }
                    }
                    break;
                }
            }
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    public final int drawCurrent(Graphics g, int x, int y)
    {
        // Draws the frame chosen by the last setSequence or update, with no extra transform.
        return drawParts(g, x, y, frameIndex, images, 0);
    }

    public final void drawAt(Graphics g, int x, int y, int part, int partTransform)
    {
        // Draws one part, not a frame, with no clip rectangle.
        drawPart(g, x, y, part, partTransform, null);
    }

    public final void drawPart(Graphics g, int x, int y, int part, int partTransform, app.game.Bounds clip)
    {
        // An invalid part index or an unloaded image set draws nothing.
        if (part < 0 || part >= parts.length || images == null)
        {
            return;
        } else
        {
            GameUtil.drawRegionClipped(g, images[parts[part].imageIndex], parts[part].x, parts[part].y, parts[part].width, parts[part].height, x, y, partTransform, clip);
            return;
        }
    }

    public final void update()
    {
        // Frozen while the game is paused or freeze ticks remain.
        if (GameUtil.gamePaused || GameUtil.freezeTicks > 0)
        {
            return;
        }
        // frameIndex is taken from seqFrame before the step, so the drawn frame lags the step by
        // one call.
        seqLength = sequences[seqIndex].frameIds.length;
        if (seqFrame < seqLength)
        {
            frameIndex = sequences[seqIndex].frameIds[seqFrame];
        }
        frameCounter++;
        // With frameDelay 1 every call steps; a larger delay steps once every delay calls.
        if (frameCounter % (int)frameDelay == 0)
        {
            seqFrame++;
            frameCounter = 0;
        }
        clampFrame();
        // A pinned frame overrides the step just made.
        if (fixedFrame != -1)
        {
            seqFrame = fixedFrame;
        }
    }

    public final void advance()
    {
        // Unlike update, this method checks only the sprite's own paused flag and does not refresh
        // frameIndex.
        if (paused)
        {
            return;
        }
        frameCounter++;
        if (frameCounter % (int)frameDelay == 0)
        {
            // Each due step first uses up a pause tick, so with a delay of 1 and 2 pause ticks the
            // frame holds for two calls.
            if (pauseTicks > 0)
            {
                pauseTicks--;
            } else
            {
                seqFrame++;
                frameCounter = 0;
            }
        }
        clampFrame();
        if (fixedFrame != -1)
        {
            seqFrame = fixedFrame;
        }
    }

    public void clampFrame()
    {
        if (seqFrame >= sequences[seqIndex].frameIds.length)
        {
            // restartFrame is clamped to the last frame first, so in a 4-frame sequence a
            // restartFrame of 0 loops and one of 9 holds on frame 3.
            if (restartFrame >= sequences[seqIndex].frameIds.length)
            {
                restartFrame = sequences[seqIndex].frameIds.length - 1;
            }
            seqFrame = restartFrame;
        }
    }

    // Bounds of the first part of the current frame; the argument is not used
    public final Bounds getBounds(int frame)
    {
        // Returns the first placement's offset with the part's unrotated size, or null when
        // frameIndex is invalid.
        if (frames == null || (frame = frameIndex) < 0 || frame >= frames.length)
        {
            return null;
        } else
        {
            short partX = frames[frame].placements[0][1];
            short partY = frames[frame].placements[0][2];
            short part = frames[frame].placements[0][0];
            short width = parts[part].width;
            short height = parts[part].height;
            return new Bounds(partX, partY, width, height);
        }
    }

    public final Bounds getHitBox(int frame)
    {
        // A box whose four fields sum to zero counts as no box, and null is returned.
        if (frames == null || frame < 0 || frame >= frames.length || frames[frame].hitBox.x + frames[frame].hitBox.y + frames[frame].hitBox.width + frames[frame].hitBox.height == 0)
        {
            return null;
        }
        if (flipMode == 0)
        {
            return frames[frame].hitBox;
        } else
        {
            short boxX = frames[frame].hitBox.x;
            short boxY = frames[frame].hitBox.y;
            short boxWidth = frames[frame].hitBox.width;
            short boxHeight = frames[frame].hitBox.height;
            // Mirrored about x 0 for a flipped sprite, so x 4 with a width of 10 becomes x -14.
            return new Bounds(-boxX - boxWidth, boxY, boxWidth, boxHeight);
        }
    }

    public final Bounds getCollisionBox()
    {
        int frame;
        // Same rules as getHitBox, but for the collision box of the frame in frameIndex.
        if (frames == null || (frame = frameIndex) < 0 || frame >= frames.length || frames[frame].collisionBox.x + frames[frame].collisionBox.y + frames[frame].collisionBox.width + frames[frame].collisionBox.height == 0)
        {
            return null;
        }
        if (flipMode == 0)
        {
            return frames[frame].collisionBox;
        } else
        {
            short boxX = frames[frame].collisionBox.x;
            short boxY = frames[frame].collisionBox.y;
            short boxWidth = frames[frame].collisionBox.width;
            short boxHeight = frames[frame].collisionBox.height;
            return new Bounds(-boxX - boxWidth, boxY, boxWidth, boxHeight);
        }
    }

    public final Bounds getCurrentBox()
    {
        // The hit box of the frame now being shown, mirrored by flipMode as in getHitBox.
        return getHitBox(frameIndex);
    }

    public final void tick()
    {
        // Counts time in the current state; setState clears it.
        stateElapsed++;
    }

    public final void start(int frame)
    {
        // Starts without forcing a reset, so a running state keeps its counters.
        setState(frame, false);
    }

    public final void setState(int frame, boolean reset)
    {
        // Does nothing when no names are loaded.
        if (names == null)
        {
            return;
        }
        startFrame = frame;
        // A reset, or any state other than 1, restarts state 1 with both counters at zero; if the
        // state is already 1 and there is no reset, only startFrame changes.
        if (reset)
        {
            state = 1;
            stateElapsed = 0;
            stateTicks = 0;
        } else
        if (state != 1)
        {
            state = 1;
            stateElapsed = 0;
            stateTicks = 0;
            return;
        }
    }
}
