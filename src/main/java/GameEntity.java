/*
 * Models one map object, such as the hero, an enemy, an NPC, a chest, a pickup, a door, a switch
 * or a follower, read from a binary record whose flag word selects its behavior. For the hero,
 * update() reads keys. For other entities it first reports contacts with the hero as world events
 * and then runs the first behavior branch whose bit is set. move() integrates velocity, or replays
 * a template entity's recorded trail, and refreshes onScreen; render() paints the sprite, effects
 * and speech bubble and then steps the animation. Tile collision reads the map's terrain grid
 * against the entity's terrain layer. The static phase switches every entity between ground and
 * air handling, while events and rewards pass through the world's event fields and Assets.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class GameEntity {
    // 所属场景
    public GameWorld world;
    // 类别
    public short kind;
    // 子类别
    public short subKind;

    // 精灵表（包含所有帧图片和动画数据）
    public SpriteSheet sprites;
    // 当前动画索引
    public int animation;
    // 前一个动画索引（用于恢复）
    public int prevAnimation;
    // 当前帧索引
    public int frame;
    // 当前帧图片索引
    public int image;
    // 帧计时器（每一帧累计的tick数）
    public int frameTicks;
    // 是否循环动画
    public boolean loopAnimation = true;
    // 动画是否播放完毕
    public boolean animationEnded;

    // 渲染层
    public int layer;
    // 地形属性
    public int terrain;
    // 行为标志位（bit0=翻转X, bit1=翻转Y, bit2=激活, bit3=可见 等）
    public int flags;
    // 是否水平翻转
    public boolean flipX;
    // 是否垂直翻转
    public boolean flipY;
    // 是否可见
    public boolean visible = true;
    // 是否激活（参与逻辑更新）
    public boolean active;
    // 动画播放完毕后是否停用
    public boolean deactivateAtEnd;
    // 是否在屏幕范围内
    public boolean onScreen = true;
    // 是否相对屏幕定位
    public boolean screenRelative = false;

    // 碰撞框
    public short[] collisionBox = new short[0];
    // 命中判定框
    public short[] hitBox = new short[0];
    // 配置参数
    public short[] params = new short[0];

    // 爆炸特效帧（-1=无）
    public int effectFrame = -1;
    // 所有实体共用的爆炸动画
    public static GameEntity explosion;
    // 当前模式（0=地面, 2=空中）
    public static int phase;

    /**
     * World position in pixels and the origin for collisionBox, hitBox and the sprite edge arrays;
     * screen-relative entities are drawn at it unshifted.
     */
    public int posX,posY;  
    // 前一帧的 X、Y 坐标（用于碰撞修正）
    public int prevX,prevY;  
    // 目标位置（用于自动移动到目标点）
    public int targetX,targetY;  
    // 移动速度（像素每帧）
    public int speed;  
    // X、Y 方向的速度分量
    public int velX,velY;  

    // 空闲计时器
    private int idleTicks = 0;  
    // 巡逻路径的边界（最小/最大 X、Y）
    private int minX,minY, maxX,maxY;  
    // 是否主动追逐玩家
    public boolean chasing = true;  
    // 巡逻方向（true=水平, false=垂直）
    public boolean horizontalPatrol = true;  
    public static boolean paused = false;  

    /**
     * Center of a speech NPC's wander area, set in init; wander() keeps the NPC within params[2]
     * pixels of it on each axis.
     */
    int spawnX=0,spawnY=0;
    /**
     * Shared counter that gives each chest or item, in the order init runs for them, its own bit
     * in the current stage's Assets.flagBits entry; the bit records that it was already opened or
     * taken.
     */
    public static int nextSlot=0;
    /**
     * Layer given to the hero when toggleMode switches to air mode.
     */
    public static int DEFAULT_LAYER=2;
    /**
     * Entity this one trails; once set, move() replays its recorded states instead of integrating
     * velocity.
     */
    public GameEntity template=null;
    /**
     * Two-slot ring of template states, each holding x, y, layer, terrain, animation modulo 8 and
     * the loop setting as 1 or 0; setTemplate and pushHistory fill it.
     */
    public int[][] snapshots = null;
    /**
     * writeIndex is the ring slot last written and readIndex the slot replayed next; for chests
     * and items init reuses writeIndex as the stage flag bit.
     */
    private int writeIndex=0,readIndex=0;
    private int snapshotCount=0;
    public final int snapshotLimit=4;
    /**
     * Walk direction chosen by think(): 0 up, 1 down, 2 left, 3 right, as updateSpeech applies it.
     */
    public byte direction=0;
    /**
     * wanderTimer grows by 4 per step, and once it reaches wanderLimit, wander() calls think() for
     * a new heading.
     */
    public int wanderLimit=0,wanderTimer=0;
    /**
     * True while the hero touches a speech NPC; the NPC then neither walks nor draws its bubble.
     */
    public boolean idle=true;
    /**
     * Counts calls to think(); only the call that pushes it past 20 picks a new direction.
     */
    public byte thinkCounter=0;
    /**
     * Prefix of the NPC's line now shown in its bubble, or null when no bubble is drawn.
     */
    public String bubbleText=null;
    /**
     * textTick paces the typing effect and textIndex counts the characters revealed; updateSpeech
     * drives both.
     */
    public int textTick=-1,textIndex=0;
    
    
    /**
     * Item and count pairs taken from params[2..9] when an enemy starts a battle.
     */
    short[][] rewardTable;
    static{
        // Built once when the class loads; the constructor swallows loading errors, so
        // explosion.sprites stays null if the sprite set cannot be read.
        explosion = new GameEntity("baozha", 0, true);
        phase = 0;
    }
    /**
     * Blank entity used by copyOf; world stays null until assigned, so methods that touch world
     * must not run before then.
     */
    public GameEntity() {

    }
    
    /**
     * Loads only a sprite set and leaves the entity hidden and inactive; any exception while
     * loading leaves sprites null.
     */
    public GameEntity(String name, int index, boolean shared) {
        try {
            sprites = new SpriteSheet(name, index, shared);
        } catch (Exception e) {
        }
        active = false;
        visible = false;
    }
    
    /**
     * Binds the entity to its world; load() then fills the remaining fields from a record.
     */
    public GameEntity(GameWorld world){
        this.world=world;
    }
    public void load(DataInputStream stream) throws IOException {
        // The leading short is the record length. Subtracting the 28 fixed bytes read below (three
        // single bytes, the int flags, one skipped byte, the position and two boxes) leaves the
        // params shorts, so a length of 34 gives 3 params. A length below 28 gives a negative
        // count, and the array allocation then throws.
        int count = (stream.readShort() - 28) / 2;
        kind = (short) stream.readUnsignedByte();
        animation = stream.readUnsignedByte();
        layer = stream.readByte();
        flags = stream.readInt();
        // Bits 0 to 3, 6 and 7 are copied into booleans, and setFlag and getFlag use those
        // booleans rather than the word for these indices. The whole word is kept so that behavior
        // bits such as 32, 2048 or 4194304 can be tested in init and update.
        flipX = (flags & 0x1) != 0;
        flipY = (flags & 0x2) != 0;
        active = (flags & 0x4) != 0;
        visible = (flags & 0x8) != 0;
        deactivateAtEnd = (flags & 0x40) != 0;
        screenRelative = (flags & 0x80) != 0;
        stream.skipBytes(1);
        posX = stream.readShort();
        posY = stream.readShort();
        // Boxes are stored as x, y, width and height and converted here to left, top, right and
        // bottom offsets from the position: a stored -8, -12, 15, 14 becomes -8, -12, 7, 2.
        collisionBox = new short[4];
        collisionBox[0] = stream.readShort();
        collisionBox[1] = stream.readShort();
        collisionBox[2] = stream.readShort();
        collisionBox[2] = (short) (collisionBox[0] + collisionBox[2]);
        collisionBox[3] = stream.readShort();
        collisionBox[3] = (short) (collisionBox[1] + collisionBox[3]);
        hitBox = new short[4];
        hitBox[0] = stream.readShort();
        hitBox[1] = stream.readShort();
        hitBox[2] = stream.readShort();
        hitBox[2] = (short) (hitBox[0] + hitBox[2]);
        hitBox[3] = stream.readShort();
        hitBox[3] = (short) (hitBox[1] + hitBox[3]);
        if (count != 0) {
            params = new short[count];
            for (int i = 0; i < count; i++) {
                params[i] = stream.readShort();
            }
        }
    }
    
    /**
     * Shallow clone of this entity, built through copyOf.
     */
    public GameEntity copy() {
        return copyOf(this);
    }

    /**
     * Builds a new entity from src and ignores this. The sprite sheet is shared, not duplicated,
     * while the three short arrays get fresh copies, so editing one clone's boxes or params leaves
     * the other alone. Fields not assigned here, such as subKind, speed, targets, patrol bounds
     * and the template link, keep the defaults of the no-argument constructor.
     */
    public GameEntity copyOf(GameEntity src){
    	GameEntity dst = new GameEntity();
    	dst.world=src.world;
        dst.kind = src.kind;
        dst.sprites = src.sprites;
        dst.animation = src.animation;
        dst.prevAnimation = src.prevAnimation;
        dst.frame = src.frame;
        dst.image = src.image;
        dst.frameTicks = src.frameTicks;
        dst.loopAnimation = src.loopAnimation;
        dst.animationEnded = src.animationEnded;
        dst.layer = src.layer;
        dst.terrain = src.terrain;
        dst.flags = src.flags;
        dst.flipX = src.flipX;
        dst.flipY = src.flipY;
        dst.visible = src.visible;
        dst.active = src.active;
        dst.onScreen = src.onScreen;
        dst.deactivateAtEnd = src.deactivateAtEnd;
        dst.screenRelative = src.screenRelative;
        dst.posX = src.posX;
        dst.posY = src.posY;
        dst.velX=src.velX;
        dst.velY=src.velY;
        dst.collisionBox = new short[src.collisionBox.length];
        System.arraycopy(src.collisionBox, 0, dst.collisionBox, 0, src.collisionBox.length);
        dst.hitBox = new short[src.hitBox.length];
        System.arraycopy(src.hitBox, 0, dst.hitBox, 0, src.hitBox.length);
        dst.params = new short[src.params.length];
        System.arraycopy(src.params, 0, dst.params, 0, src.params.length);
        return dst;
    }

    /**
     * Releases the sprite sheet and drops the arrays. Any later draw, collision or params access
     * on this entity throws, so it must be taken out of play first.
     */
    public void dispose() {
        if (sprites != null) {
            sprites.release();
            sprites = null;
        }
        collisionBox = null;
        hitBox = null;
        params = null;
    }

    /**
     * Indices 0, 1, 2, 3, 6 and 7 go to their boolean fields, with 2 and 3 routed through
     * setActive and setVisible so that their event side effects run; for these indices the flags
     * word is left untouched.
     */
    public void setFlag(int flagIndex, boolean value) {
    	if(flagIndex==0){
		    flipX = value;
		    return;
		}
		if(flagIndex==1){
		    flipY = value;
		    return;
		}
		if(flagIndex==2){
		    setActive(value);
		    return;
		}
		if(flagIndex==3){
		    setVisible(value);
		    return;
		}
		if(flagIndex==6){
		    deactivateAtEnd = value;
		    return;
		}
		if(flagIndex==7){
		    screenRelative = value;
		    return;
		}
        // Java uses only the low five bits of an int shift count, so for any other index the bit
        // changed is flagIndex modulo 32.
        if (value) {
            flags |= 1 << flagIndex;
        } else {
            flags &= ~(1 << flagIndex);
        }
    }

    /**
     * Mirrors setFlag: the six boolean-backed indices read their fields, and every other index
     * reads bit flagIndex modulo 32 of flags.
     */
    public boolean getFlag(int flagIndex) {
		if(flagIndex==0)return flipX;
		if(flagIndex==1)return flipY;
		if(flagIndex==2)return active;
		if(flagIndex==3)return visible; 
		if(flagIndex==6)return deactivateAtEnd; 
		if(flagIndex==7)return screenRelative; 
        return (flags & (1 << flagIndex)) != 0;
    }

    /**
     * Hiding copies this entity's kind, subKind and animation into the world's event source fields
     * but fires no event. Nothing is recorded while an ActionHelper action is pending.
     */
    public void setVisible(boolean value) {
        visible = value;
        if (!value && ActionHelper.pendingAction == null){
            world.eventKind = kind;
            world.eventSub = subKind;
            world.eventAnim = animation;
        }
    }
    
    /**
     * Deactivating records this entity as the event source and fires world event 11, unless an
     * ActionHelper action is pending; activating only sets the field.
     */
    public void setActive(boolean value) {
        active = value;
        if (!value && ActionHelper.pendingAction == null) {
            world.eventKind = kind;
            world.eventSub = subKind;
            world.eventAnim = animation;
            world.fireEvent(11);
        }
    }
    
    /**
     * Writes past the end are ignored and values are cut to a short; a negative index throws.
     */
    public void setParam(int index, int value) {
        if (index >= params.length) {
            return;
        }
        params[index] = (short) value;
	}
    
    /**
     * Returns -1 for indices past the end, which a caller cannot tell apart from a stored -1.
     */
    public short getParam(int index) {
        if (index >= params.length) {
            return -1;
        }
        return params[index];
    }
    
    /**
     * Restarts playback at frame 0. Without force, a request for the current animation is ignored,
     * so a walking animation keeps playing instead of restarting every tick.
     */
    public void setAnimation(int animIndex, boolean force) {
        if (!force && animation == animIndex) {
            return;
        }
        prevAnimation = animation;
        animation = animIndex;
        frame = 0;
        // A negative index is kept as it is and leaves the image unchanged. Otherwise the index
        // wraps modulo the animation count, so 13 with 12 animations becomes 1, and the first
        // frame's image is taken from the low 10 bits of its entry.
        if (animation >= 0) {
            animation %= sprites.animations.length;
            image = sprites.animations[animation][0] & 0x3ff;
        }
        frameTicks = 0;
        animationEnded = false;
    }

    /**
     * Advances the animation by one tick. Each frame entry packs the image index in bits 0 to 9
     * and the frame's duration in ticks in bits 10 to 15, so an entry of 0x0C05 shows image 5 for
     * 3 ticks. frameTicks counts up even when sprites is null.
     */
    public void advanceFrame() {
        frameTicks++;
        if ((sprites != null) && 
            frame < sprites.animations[animation].length && 
            frameTicks >= (sprites.animations[animation][frame] & 65535) >> 10) {
            frame++;
            if (frame >= sprites.animations[animation].length) {
                animationEnded = true;
                // Entities with bit 256 report the end of an animation as world event 9; this too
                // is skipped while an ActionHelper action is pending.
                if ((flags & 256) != 0 && ActionHelper.pendingAction == null) {
                    world.eventKind = kind;
                    world.eventSub = subKind;
                    world.eventAnim = animation;
                    world.fireEvent(9);
                }
                // deactivateAtEnd switches the entity off through setActive, so event 11 fires as
                // well.
                if (deactivateAtEnd && animationEnded) {
                    setActive(false);
                }
                // Without looping the last frame is held. Because frame points at that frame
                // again, the end handling above repeats each time its duration elapses.
                if (loopAnimation) {
                    frame = 0;
                } else {
                    frame--;
                }
            }
            // Runs both after an ordinary advance and after a wrap, then restarts the tick count
            // for the new frame.
            image = sprites.animations[animation][frame] & 1023;
            frameTicks = 0;
        }
    }

    /**
     * Sum of every frame duration in the current animation, that is the ticks for one full pass;
     * frames of 3, 3 and 4 ticks give 10.
     */
    public int totalFrameTicks() {
        int total = 0;
        for (int i = 0; i < sprites.animations[animation].length; i++) {
            total += (sprites.animations[animation][i] & 65535) >> 10;
        }
        return total;
    }

    public int rightEdgeAt(int anim) {
        return sprites.rightEdges[anim];
    }

    public int leftEdgeAt(int anim) {
        return sprites.leftEdges[anim];
    }

    public int bottomEdgeAt(int anim) {
        return sprites.bottomEdges[anim];
    }

    public int topEdgeAt(int anim) {
        return sprites.topEdges[anim];
    }

    public int rightEdge() {
        return sprites.rightEdges[animation];
    }
    
    public int leftEdge() {
        return sprites.leftEdges[animation];
    }
    
    public int bottomEdge() {
        return sprites.bottomEdges[animation];
    }

    public int topEdge() {
        return sprites.topEdges[animation];
    }

    /**
     * Width and height of the current animation's extent, computed as leftEdges minus rightEdges
     * and topEdges minus bottomEdges; the result is positive only when the left and top arrays
     * hold the larger offsets.
     */
    public int getSpanX() {
        return leftEdgeAt(animation) - rightEdgeAt(animation);
    }
    
    public int getSpanY() {
        return topEdgeAt(animation) - bottomEdgeAt(animation);
    }

    // 绘制到屏幕上（带偏移补偿）
    public void draw(Graphics g, int offsetX, int offsetY) {
        int px = posX;
        int py = posY;
        // 计算实际渲染位置（考虑屏幕相对和地图偏移）
        if (!screenRelative) {
            px = posX - offsetX;
            py = posY - offsetY;
        }
        
        // 绘制实体动画
        if (effectFrame < 8) {
            // effectFrame counts down once per draw, and the entity's own image is hidden while it
            // is 8 or more. Starting from 15, the explosion shows images 7 down to 4 over a hidden
            // entity for 8 draws, then images 3 down to 0 over the entity, and it stops once the
            // count reaches -1.
            sprites.paintFrame(g, px, py, flipX, flipY, image);
        }
        
        // 绘制爆炸特效
        if (effectFrame >= 0) {
            explosion.sprites.paintFrame(g, px, py, false, false, effectFrame / 2);
            effectFrame--;
        }
        
        // 绘制对话气泡
        if ((flags & 4194304) != 0 && !idle) {  // bit 22
            // 绘制头顶文字
            if (params[3]>0) {
                // A speech NPC that is not touching the hero shows the text at index params[3] 50
                // pixels above itself; a value of 0 or less shows no title.
                Assets.ui.drawColoredText(Assets.graphics, Assets.world.texts[params[3]], 
                             px, py - 50, UiCanvas.anchorBottomCenter, 0xfff000);
            }
            
            // 绘制气泡框（带淡蓝色填充和边框）
            if (params[4]>0&&bubbleText!=null) {
                // The bubble size comes from the glyph height and the width of the revealed text,
                // so the box grows as updateSpeech reveals characters. The fill and the outline
                // share one rectangle, and a filled arc forms the tail next to the entity.
                Assets.graphics.setColor(0xa2ffff);  // 淡蓝色背景
                Assets.graphics.fillRoundRect(px + 15, py - 32 - Assets.ui.glyphHeight, 
                                ArrayUtils.textWidth(bubbleText) + 10, Assets.ui.glyphHeight + 4, 10, 10);
                Assets.graphics.setColor(0x400040);   // 深色边框
                Assets.graphics.drawRoundRect(px + 15, py - 32 - Assets.ui.glyphHeight, 
                                  ArrayUtils.textWidth(bubbleText) + 10, Assets.ui.glyphHeight + 4, 10, 10);
                Assets.graphics.setColor(0xa2ffff);
                Assets.graphics.fillArc(px, py - 36, 20, 20, 20, 40);  // 气泡尾巴
                
                // 绘制气泡文字
                Assets.ui.drawColoredText(Assets.graphics, bubbleText, px + 20, py - 30, 
                             UiCanvas.anchorBottomLeft, 0xff);  // 蓝色文字
            }
        }
    }
    
    /**
     * Repaints the tiles of one layer that should cover this entity, plus image layers above them.
     */
    public void drawTileLayer(int curLayer, Graphics g) {
        // 计算实体包围盒对应的地图格子范围
        int leftWorld = posX + rightEdge();
        // Tile range under the current sprite extent, with rightEdge and bottomEdge used as the
        // low corner. Division by the tile size truncates toward zero, and the clamps keep every
        // index on the map.
        int rightWorld = posX + leftEdge();
        int topWorld = posY + bottomEdge();
        int bottomWorld = posY + topEdge();

        int col0 = leftWorld / world.map.tileW;
        int row0 = topWorld / world.map.tileH;
        int col1 = rightWorld / world.map.tileW;
        int row1 = bottomWorld / world.map.tileH;

        col0 = ArrayUtils.clamp(col0, 0, world.map.cols - 1);
        col1 = ArrayUtils.clamp(col1, 0, world.map.cols - 1);
        row0 = ArrayUtils.clamp(row0, 0, world.map.rows - 1);
        row1 = ArrayUtils.clamp(row1, 0, world.map.rows - 1);
        
        for (int col = col0; col <= col1; col++) {
            for (int row = row0; row <= row1; row++) {
                int cellIdx = row * world.map.cols + col;
                // Guards against a layer that holds fewer tiles than rows times columns.
                if (cellIdx <= world.map.layers[curLayer].tiles.length - 1){
                    short tile = world.map.layers[curLayer].tiles[cellIdx];

                    if (tile != -1) {
                        boolean exitFlag = false;
                        int belowRow = row;
                        int cellOffset = cellIdx;

                        // 向下遍历寻找连贯区域
                        while (!exitFlag) {
                            // Walks down the column from this tile until it meets an empty cell or
                            // the map bottom, which leaves belowRow as the row just past the run.
                            // With a run over rows 3 to 5 and 16-pixel tiles, belowRow is 6 and
                            // the run bottom is 96, so the tile is redrawn over an entity at posY
                            // 90 but not over one at 100.
                            if (world.map.layers[curLayer].tiles[cellOffset] == -1) {
                                exitFlag = true;
                            } else {
                                belowRow++;
                                if (belowRow >= world.map.rows) {
                                    exitFlag = true;
                                }
                                cellOffset += world.map.cols;
                            }
                        }

                        // 只绘制被实体遮挡区域
                        if (belowRow * world.map.tileH >= posY) {
                            world.map.layers[curLayer].drawTile(g, 
                                col * world.map.tileW - world.map.scrollX,
                                row * world.map.tileH - world.map.scrollY, 
                                tile);

                            // 重复绘制其他层的覆盖部分
                            for (int layerIdx = curLayer; layerIdx < world.map.layerCount; layerIdx++) {
                                // After the tile, every image layer from curLayer upward that is
                                // in mode 0 and overlaps this tile's rectangle is redrawn whole,
                                // so pictures stacked above the tile stay on top of the entity.
                                int offX = world.map.layers[layerIdx].offsetX;
                                int offY = world.map.layers[layerIdx].offsetY;

                                if ((world.map.layers[layerIdx].image != null) && 
                                    (world.map.layers[layerIdx].mode == 0)) {

                                    int imgW = world.map.layers[layerIdx].image.getWidth();
                                    int imgH = world.map.layers[layerIdx].image.getHeight();

                                    // 判断是否重叠：图片边框矩形 vs 瓦片矩形
                                    if (UiCanvas.rectsOverlap(col * world.map.tileW, row * world.map.tileH,
                                            col * world.map.tileW + world.map.tileW,
                                            row * world.map.tileH + world.map.tileH, 
                                            offX, offY, 
                                            offX + imgW, offY + imgH)) {   

                                        world.map.drawLayer(g, layerIdx);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Redraws image layer layerIdx clipped to the entity's sprite extent in screen coordinates. It
     * does so only when the layer overlaps that extent and the layer's bottom lies below posY, so
     * the part of the picture in front of the entity covers it. The layer must have an image, and
     * afterwards the clip is reset to the full 240 by 320 screen.
     */
    public void drawClippedLayer(int layerIdx, Graphics g) {
        // 获取实体包围盒
        int left = posX + rightEdge();
        int right = posX + leftEdge();
        int top = posY + bottomEdge();
        int bottom = posY + topEdge();

        // 地图层的位置和尺寸
        int offX = world.map.layers[layerIdx].offsetX;
        int offY = world.map.layers[layerIdx].offsetY;
        int layerW = world.map.layers[layerIdx].image.getWidth();
        int layerH = world.map.layers[layerIdx].image.getHeight();

        // 如果实体在层范围内且低于层顶部
        if ((UiCanvas.rectsOverlap(left, top, right, bottom, 
                        offX, offY, 
                        offX + layerW, offY + layerH)) 
                && (offY + layerH > posY)) {
            // 设置绘制裁剪区域（仅绘制被遮挡的部分）
            g.setClip(left - world.map.scrollX, top - world.map.scrollY, 
                     right - left, bottom - top);
            g.clipRect(left - world.map.scrollX, top - world.map.scrollY, 
                      right - left, bottom - top);
            world.map.drawLayer(g, layerIdx);
            // 恢复裁剪区域
            UiCanvas.pushClip(g, 0, 0, 240, 320);
        }
    }

    /**
     * Paints with zero offset and then steps the animation, so posX and posY are used unshifted.
     */
    public void render(Graphics g) {
        draw(g, 0, 0);
        advanceFrame();
    }
    
    
    
    /**
     * Makes this entity trail template. It copies the template's position, layer, terrain and loop
     * setting, stores that state in ring slot 0 and counts one snapshot, so the next pushHistory
     * fills slot 1 before any replay starts. The stored animation is reduced modulo 8.
     */
    public void setTemplate(GameEntity template){
        this.template=template;
        snapshots = new int[2][6];
        snapshots[0][0] = template.posX;
        snapshots[0][1] = template.posY;
        snapshots[0][2] = template.layer;
        snapshots[0][3] = template.terrain;
        snapshots[0][4] = ((template.animation % 8));
        snapshots[0][5] = (template.loopAnimation) ? 1 : 0;
        loopAnimation=template.loopAnimation;
        layer=template.layer;
        terrain=template.terrain;
        posX=template.posX;
        posY=template.posY;
        writeIndex=0;
        snapshotCount=1;
        readIndex=0;
    }
    
    /**
     * Called by move() in place of physics and chosen by the shared phase. In phase 0 a hidden
     * follower reappears and is reset onto the template before the history step. Phase 1 only
     * forces visibility before that step. Phase 2 parks the follower on the template's position
     * and hides it, copying layer and terrain once as it hides.
     */
    private void syncWithTemplate(){

        switch(phase) {
            case 0:
                if (!visible)
                {
                    visible=true;
                    onScreen=true;
                    setTemplate(template);
                    setAnimation(template.animation % 8, false);
                }
                pushHistory();
                break;
            case 1:
                visible=true;
                pushHistory();
                break;
            case 2:
                posX=template.posX;
                posY=template.posY;
                
                if (visible) {
                    layer=template.layer;
                    terrain=template.terrain;
                    visible = false;
                }
                break;
        }
    }
    /**
     * Keeps the follower two recorded steps behind. Trace: setTemplate stores A in slot 0, and the
     * next call stores B in slot 1. From then on each call applies the slot at readIndex (A),
     * overwrites it with the template's current state C and moves readIndex on, so the follower
     * shows the template's state from two calls earlier.
     */
    private void pushHistory(){
        if (snapshotCount < 2) {
            writeIndex = (writeIndex + 1) % 2;
            snapshots[writeIndex][0] = template.posX;
            snapshots[writeIndex][1] = template.posY;
            snapshots[writeIndex][2] = template.layer;
            snapshots[writeIndex][3] = template.terrain;
            snapshots[writeIndex][4] = ((template.animation % 8));
            snapshots[writeIndex][5] = (template.loopAnimation) ? 1 : 0;

            snapshotCount++;
        } else {
            posX = snapshots[readIndex][0];
            posY = snapshots[readIndex][1];
            layer = snapshots[readIndex][2];
            terrain = snapshots[readIndex][3];
            animation = snapshots[readIndex][4];
            loopAnimation = (snapshots[readIndex][5] == 1);
            setAnimation(animation, false);
            velX=template.velX;velY=template.velY;
            // While the template stands still the ring is not advanced, so the follower keeps
            // applying the same slot and stops too, without closing the gap.
            if(template.velX==0&&template.velY==0){
                velX=0;velY=0;
            }else{
                writeIndex=readIndex;
                snapshots[writeIndex][0] = template.posX;
                snapshots[writeIndex][1] = template.posY;
                snapshots[writeIndex][2] = template.layer;
                snapshots[writeIndex][3] = template.terrain;
                snapshots[writeIndex][4] = ((template.animation % 8));
                snapshots[writeIndex][5] = (template.loopAnimation) ? 1 : 0;
                readIndex = (readIndex + 1) % 2;
            }

            
        }
    }
    
    // ========== 碰撞与移动 ==========
    public void move() {
        
        // Followers take their state from the template's history and skip velocity, clamping,
        // target and on-screen updates.
        if(template!=null){
            syncWithTemplate();
            return;
        }
        
        // prevX and prevY let the tile collision code measure how far this step actually moved.
        prevX = posX; // 保存上一帧位置
        prevY = posY;

        posX += velX; // 更新位置
        posY += velY;

        // 主角世界边界限制
        if (this == world.hero) {
            // Keeps the hero's collision box inside the world: with box offsets -8 and 7 and a
            // world 480 pixels wide, posX stays within 8 to 473.
            posX = ArrayUtils.clamp(posX, 0 - collisionBox[0], world.worldWidth - collisionBox[2]);
            posY = ArrayUtils.clamp(posY, 0 - collisionBox[1], world.worldHeight - collisionBox[3]);
        }

        // 移动到目标位置后停止
        if (getFlag(1024)) {
            // Each axis snaps to the target once it is within one step, so a speed that does not
            // divide the distance cannot overshoot; when both axes match, the velocity is zeroed.
            if (Math.abs(posX - targetX) <= Math.abs(velX)) {
                posX = targetX;
            }
            if (Math.abs(posY - targetY) <= Math.abs(velY)) {
                posY = targetY;
            }
            if ((posX == targetX) && (posY == targetY)) {
                velX = 0;
                velY = 0;
                setFlag(1024, false); // 达到目标
            }
        }

        // 更新是否在屏幕内
        if (screenRelative) {
            // A screen-relative entity counts as on screen while any part of its collision box
            // overlaps the view rectangle that starts at 0, 0.
            onScreen = ((posX + collisionBox[2]) >= 0) && 
                       (posX + collisionBox[0] <= world.viewW) && 
                       ((posY + collisionBox[3]) >= 0) && 
                       (posY + collisionBox[1] <= world.viewH);
        } else {
            // Map entities are tested against the camera rectangle using the current animation's
            // sprite extents rather than the collision box.
            onScreen = ((posX + leftEdge()) >= world.cameraX) && 
                       ((posX + rightEdge()) <= (world.cameraX + world.viewW)) && 
                       ((posY + topEdge()) >= world.cameraY) && 
                       ((posY + bottomEdge()) <= (world.cameraY + world.viewH));
        }
    }
    
    // 检测与另一个实体的碰撞盒相交
    public boolean collidesWith(GameEntity other, boolean ignoreTerrain) {
        // With ignoreTerrain set terrain is ignored; otherwise both entities must also have the
        // same terrain value.
        if (other == null) return false;
        // Both boxes are offsets from each entity's position, so the overlap test compares
        // absolute world rectangles; a null other never collides.
        boolean hit = UiCanvas.rectsOverlap(
            this.posX + this.collisionBox[0], this.posY + this.collisionBox[1], 
            this.posX + this.collisionBox[2], this.posY + this.collisionBox[3], 
            other.posX + other.collisionBox[0], other.posY + other.collisionBox[1], 
            other.posX + other.collisionBox[2], other.posY + other.collisionBox[3]
        );
        
        return ignoreTerrain ? hit : (this.terrain == other.terrain) && hit;
    }

    // 检测基于命中盒的碰撞
    public boolean collidesWithHit(GameEntity other, boolean ignoreTerrain) {
        if (other == null) return false;
        // Tests this entity's hit box against the other's collision box, so a large hit box lets
        // an enemy sense the hero before their bodies touch.
        boolean hit = UiCanvas.rectsOverlap(
            this.posX + this.hitBox[0], this.posY + this.hitBox[1], 
            this.posX + this.hitBox[2], this.posY + this.hitBox[3],
            other.posX + other.collisionBox[0], other.posY + other.collisionBox[1], 
            other.posX + other.collisionBox[2], other.posY + other.collisionBox[3]
        );
        
        return ignoreTerrain ? hit : (this.terrain == other.terrain) && hit;
    }
    
    // 初始化各类实体
    public void init() {        
        // The hero registers itself in world.slots at index params[0] and gets a fixed collision
        // box, 15 wide and 14 tall and mostly above its position, replacing the one it loaded.
        if ((flags & 32) != 0) {  // 主角
            world.slots[params[0]] = this;
            speed = 8;
            collisionBox[0] = -8;
            collisionBox[1] = -12;
            collisionBox[2] = 7;
            collisionBox[3] = 2;
        }
        // Every entity takes its terrain layer from the grid cells under its collision box; when
        // no usable cell is found the loaded terrain stays.
        applyTerrain();
        // Of the remaining behavior bits only the first match, in this order, is set up, so an
        // entity that carries several bits gets just one setup.
        if ((flags & 2048) != 0) {  // 敌人
            speed = 2;
            chasing = false;
            pickPatrolDirection();
            // A 64 by 64 hit box centered on the position is the sensing range that updateEnemy
            // uses for chasing.
            hitBox[0] = -32;
            hitBox[1] = -32;
            hitBox[2] = 32;
            hitBox[3] = 32;
        } else if ((flags & 4096) != 0) {  // 宝箱或物品
            // Animation 1 marks an already opened chest or taken item and is read from this
            // entity's bit for the stage. The bit number is the entity's rank in the order init
            // runs for such entities, so it matches only if that order is the same on every load.
            animation = ((Assets.flagBits[Assets.stageIndex] & (1 << nextSlot)) != 0) ? 1 : 0;
            writeIndex=nextSlot;
            nextSlot++;
        } else if ((flags & 16384) != 0) {  // 可招募的角色
            world.companion = this;
            deactivateAtEnd = true;
        }  else if ((flags & 4194304) != 0) {  // 可说话的npc
            // A speech NPC remembers its spawn point for wander(), and starting thinkCounter at 20
            // makes this first think() call choose a direction at once.
            spawnX=posX;spawnY=posY;
            thinkCounter=20;
            think();
        }
    }

    // 更新各类实体
    public void update() {
        // The hero only reads input and returns, which skips the contact checks and the special
        // case below.
        if (this == world.hero) {
            handleInput();
            return;
        } else {
            
            // Contact events fire before the behavior branch, on every update while the hero
            // overlaps.
            checkContacts();
            if ((flags & 2048) != 0){
                updateEnemy();
            } else if ((flags & 131072) != 0) {
                collectPickup();
            } else if ((flags & 4096) != 0) {
                if(kind==24){
                    collectItem();
                }else{
                    openChest();
                }
                
            } else if ((flags & 8192) != 0) {
                setPendingLevel();
            } else if ((flags & 32768) != 0) {
                talk();
            } else if ((flags & 65536) != 0) {
                toggleDoor();
            } else if ((flags & 524288) != 0) {
                triggerEvent();
            } else if ((flags & 1048576) != 0) {
                openDoor();
            } else if ((flags & 2097152) != 0) {
                activateSwitch();
            }
            else if ((flags & 4194304) != 0) {  // BIT_22
                updateSpeech();
            }
        }  
        // On stage 36, kind 57 entities switch to the animation 11 higher while the hero touches
        // them and return to the previous one once it leaves; the animation < 11 and >= 11 tests
        // keep either switch from repeating every tick.
        if(kind==57&&Assets.stageIndex==36){
            if(collidesWith(world.hero, true)&&animation<11){
                setAnimation(animation+11, true);
            }else if(!collidesWith(world.hero, true)&&animation>=11){
                setAnimation(prevAnimation, true);
            }
        }
    }

    
    
    // 其他支撑方法
    public void collectItem() {
        // params holds the item id, the count and the index of a text shown on pickup.
        short itemId=params[0] ; 
        short itemCount=params[1] ; 
        String message=Assets.world.texts[params[2]] ; 

        // Animation 1 marks the item as taken, so it can be collected only once, and the count
        // must be positive.
        if ((itemCount > 0) && (animation != 1)) {
            if (collidesWith(world.hero, true) && 
                UiCanvas.isKeyJustPressed(256)) {
                GameUi.showToast(message);
                Item item=ItemTable.lookup(1, itemId);
                StringBuffer text=new StringBuffer();
                text.append("获得").append(item.name).append("x").append(itemCount);
                GameUi.showToast(text.toString());
                Assets.inventory.giveItem(itemId, itemCount);
                setAnimation(animation + 1, true);
                // Sets this entity's bit for the stage, so that init shows it as taken on the next
                // load.
                Assets.flagBits[Assets.stageIndex] |= 1 << writeIndex;
            }
        }
    }
    /**
     * While the hero overlaps, applies the tile change described by params[0..3] and refreshes the
     * world on every update; in phase 2 the fourth value is raised by 8.
     */
    public void triggerEvent() {
        if (collidesWith(world.hero, true)) {
            int anim = params[3];
            if (phase == 2) {
                    anim += 8;
            }
            Assets.applyTileChange(params[0], params[1], params[2], anim);
            Assets.world.refresh();
        }
    }
    
    /**
     * Shows the companion with animation 3 while the hero is near. On key code 256 the entity
     * looks up the required item through Assets.itemIds[params[4]], and if the inventory holds at
     * least one it applies the tile change in params[0..3]; otherwise it only shows a message
     * naming the item.
     */
    public void openDoor() {
        if (collidesWith(world.hero, true)) {
            world.hero.recruitCompanion(3);
            if (UiCanvas.isKeyJustPressed(256)) {
            	int itemId=Assets.itemIds[params[4]];
            	Item item=ItemTable.lookup(1,itemId);
            	int itemCount=Assets.inventory.countItem(1,itemId);
            	if(itemCount>0){
            		GameUi.showMessageBox(Assets.graphics, "使用"+item.name+"打开机关",15,0);
            		Assets.applyTileChange(params[0], params[1], params[2], params[3]);
                    Assets.world.refresh();
            	}else{
            		GameUi.showMessageBox(Assets.graphics, "需要"+item.name+"打开机关",15,0);
            	}
            }
        }
    }

    /**
     * While the hero overlaps, shows the companion and opens the transfer menu on confirm.
     */
    public void activateSwitch() {
        if (collidesWith(world.hero, true)) {
            world.hero.recruitCompanion(0);
            if (UiCanvas.isConfirmPressed()) {
                GameUi.runTransferMenu();
            }
        }
    }
    
    /**
     * Reports overlaps with the hero as world event 4 (collision boxes) and event 5 (this hit box
     * against the hero's body). Entities with bit 256 also check every other active bit-256 entity
     * in the pool and fire event 6 or 7, with the other entity's kind, subKind and animation in
     * the world's other fields. When both entities update, each overlap is reported from both
     * sides.
     */
    public void checkContacts() {
        if (collidesWith(world.hero, true)) {
            world.eventKind = kind;
            world.eventSub = subKind;
            world.eventAnim = animation;
            world.fireEvent(4);
        }
        if (collidesWithHit(world.hero, true)) {
            world.eventKind = kind;
            world.eventSub = subKind;
            world.eventAnim = animation;
            world.fireEvent(5);
        }
        if ((flags & 256) != 0) {
            for (int i = 0; i < world.entityCount; i++) {
                if (
                    (world.entityPool[i] != null) && 
                    ((world.entityPool[i]).active) && 
                    ((world.entityPool[i].flags & 0x100) != 0) && 
                    (world.entityPool[i] != this)
                ) 
                {
                    if (collidesWith(world.entityPool[i], true)) {
                        world.eventKind = kind;
                        world.eventSub = subKind;
                        world.eventAnim = animation;
                        world.otherKind = world.entityPool[i].kind;
                        world.otherSub = world.entityPool[i].subKind;
                        world.otherAnim = world.entityPool[i].animation;
                        world.fireEvent(6);
                    }
                    if (collidesWithHit(world.entityPool[i], true)) {
                        world.eventKind = kind;
                        world.eventSub = subKind;
                        world.eventAnim = animation;
                        world.otherKind = world.entityPool[i].kind;
                        world.otherSub = world.entityPool[i].subKind;
                        world.otherAnim = world.entityPool[i].animation;
                        world.fireEvent(7);
                    }
                }
            }
        }
    }
    
    /**
     * Picks a new walk direction for a speech NPC, but only on every 21st call, because the
     * counter must pass 20 and is then reset to 0. params[0] and params[1] flag vertical and
     * horizontal walking, and params[2] bounds how long the new leg may run.
     */
    public void think(){
        thinkCounter++;
        if(thinkCounter<=20){
            return;
        }else{
            thinkCounter=0;
        }
        boolean walksVertically = (params[0] == 1);
		boolean walksHorizontally = (params[1] == 1);

		int reach  = params[2];
		int dir = 0;

		// Vertical-only walkers choose from directions 0 and 1, horizontal-only walkers from 2 and
		// 3, and all others from all four; the chosen direction doubles as the animation index.
		if (walksVertically && !walksHorizontally) {
			dir = ArrayUtils.randomUpTo(1);
		} else if (!walksVertically && walksHorizontally) {

			dir = ArrayUtils.randomRange(2,3);
			 
		} else {
			dir = ArrayUtils.randomUpTo(3);
		}
		setAnimation(dir, true);
		direction=(byte)dir;
		// The leg ends when wanderTimer, which grows by 4 per step, reaches this random limit of
		// up to twice params[2].
		wanderLimit=ArrayUtils.randomUpTo(reach*2);
		wanderTimer=0;
    }
    
    /**
     * Marks the NPC idle, which stops its walking and typing and hides its bubble.
     */
    public void clearIdle(){
        idle=true;
    }
    
    /**
     * While the hero touches it, the NPC is idle and neither walks nor advances its text. It never
     * walks when neither walk flag is set or params[2] is 0 or less.
     */
    public void updateSpeech() {
    	boolean walksVertically=(params[0] == 1);
    	boolean walksHorizontally=(params[1] == 1);
        short reach=params[2];
        // Touching the hero pauses the NPC and shows the companion; otherwise the NPC resumes.
        if(collidesWith(world.hero, true)){
            clearIdle();
            world.hero.recruitCompanion(0);
        }else{
            idle=false;
        }
        if(!walksVertically&&!walksHorizontally){
            return;
        }
        if(reach<=0){
            return;
        }
        if(idle)return;
        // Typing effect: each odd textTick reveals one more character. For a 4-character line,
        // characters appear on ticks 1, 3 and 5, and on tick 6 the whole line shows and textTick
        // jumps to -15. Java's % gives -1 for negative odd numbers, so no character is added while
        // the tick is negative. At -5 the bubble clears, and typing resumes at tick 1, so the full
        // line stays up for 10 updates and the pause lasts 6.
        textTick++;
        if(textTick%2==1&&params[4]>0){
            textIndex++;
            bubbleText=Assets.world.texts[params[4]].substring( 0, textIndex);
        }else if(params[4]>0&&textIndex==Assets.world.texts[params[4]].length()-1){
            textTick=-15;
            textIndex=Assets.world.texts[params[4]].length();
            bubbleText=Assets.world.texts[params[4]];
        }else if(params[4]>0&&textIndex>=Assets.world.texts[params[4]].length()&&textTick==-5){
            textIndex=0;
            textTick=-5;
            bubbleText=null;
        }
        // Moves 4 pixels per step in the chosen direction by changing the position directly, not
        // through velX or velY.
        switch(direction){
            case 0:
                posY-=4;
                break;
            case 1:
                posY+=4;
                break;
            case 2:
                posX-=4;
                break;
            case 3:
                posX+=4;
                break;
        }
        resolveTileCollision();
        // wanderTimer counts the pixels walked on the current leg.
        wanderTimer+=4;
        wander();
    }
    
    /**
     * Keeps the NPC inside a square of half-width params[2] around its spawn point. Crossing an
     * edge steps it 4 pixels back and asks think() for a new direction, but think() only chooses
     * one on every 21st call, so the NPC can hover at the edge for several updates first.
     */
    public void wander(){
        short reach=params[2];
        if(posX<=spawnX-reach){
            posX+=4;
            think();
        }else if(posX>=spawnX+reach){
            posX-=4;
            think();
        }else if(posY<=spawnY-reach){
            posY+=4;
            think();
        }else if(posY>=spawnY+reach){
            posY-=4;
            think();
        }else if(wanderTimer>=wanderLimit){
            think();
        }
    }
    
    /**
     * Pushes the entity out of blocking cells under its collision box, and where a blocked side
     * has an open corner it nudges the entity along so it slides around; stopAtTerrain repeats the
     * same steps. Terrain 8, the air mode, skips all of this.
     */
    public void resolveTileCollision(){
        int offsetX = 0;
        int offsetY = 0;

        if (this.terrain == 8) return;

        int boxLeft = this.posX + this.collisionBox[0];
        int boxRight = this.posX + this.collisionBox[2];
        int boxTop = this.posY + this.collisionBox[1];
        int boxBottom = this.posY + this.collisionBox[3];

        // 世界坐标 -> 地图瓦片下标
        int leftIndex = boxLeft / world.map.tileW;
        int topIndex = boxTop / world.map.tileH;
        int rightIndex = boxRight / world.map.tileW;
        int bottomIndex = boxBottom / world.map.tileH;

        // 计算遍历范围（限制在地图范围内）
        int startCol = ArrayUtils.clamp(leftIndex, 0, world.map.cols - 1);
        int endCol = ArrayUtils.clamp(rightIndex, 0, world.map.cols - 1);
        int startRow = ArrayUtils.clamp(topIndex, 0, world.map.rows - 1);
        int endRow = ArrayUtils.clamp(bottomIndex, 0, world.map.rows - 1);
        boolean found = false;
        // 检测角色脚下是否有地形（用于自动对齐）
        for (int tx = startCol; tx <= endCol; tx++) {
            for (int ty = startRow; ty <= endRow; ty++) {
                int cellValue = world.map.terrainGrid.cells[ty * world.map.cols + tx];
                // Cells 4 to 7 set the terrain layer to 0, 2, 4 or 6, and the first such cell
                // found, scanning column by column, wins.
                if (cellValue >= 4 && cellValue < 8) {
                    this.terrain = (cellValue - 4) << 1;
                    found = true;
                    break;
                }
            }
            if(found)break;
        }

        // 逐瓦片检测碰撞并按方向修正角色位置
        int blockedSides = 0;
        for (int col = startCol; col <= endCol; col++) {
            for (int row = startRow; row <= endRow; row++) {
                int cellValue = world.map.terrainGrid.cells[row * world.map.cols + col];

                // Cell 0 blocks every terrain, 9 blocks only terrain 0 and 8 blocks only terrain
                // 2; every other value is passable here.
                if (cellValue != 0 && (this.terrain != 0 || cellValue != 9) && (this.terrain != 2 || cellValue != 8)) {
                    continue;
                }

                // The box is pushed out only on the side it is moving toward. blockedSides records
                // the side: 1 up, 2 down, 4 left, 8 right.
                if (col == startCol && this.velX < 0) {
                    // With 16-pixel tiles and box offsets -8 and 7, a blocking column 5 puts posX
                    // at 104 (left edge on pixel 96) when moving left, and a blocking column 6
                    // puts it at 88 (right edge on pixel 95) when moving right.
                    this.posX = (col + 1) * world.map.tileW - this.collisionBox[0];
                    blockedSides |= 4;
                }
                if (col == endCol && this.velX > 0) {
                    this.posX = col * world.map.tileW - this.collisionBox[2] - 1;
                    blockedSides |= 8;
                }
                if (row == startRow && this.velY < 0) {
                    this.posY = (row + 1) * world.map.tileH - this.collisionBox[1];
                    blockedSides |= 1;
                }
                if (row == endRow && this.velY > 0) {// 检测下边缘碰撞
                    this.posY = row * world.map.tileH - this.collisionBox[3] - 1;
                    blockedSides |= 2;
                }
            }
        }

        // 左边碰撞：尝试微调避免卡住
        int cellValue;
        // If the corner cell at the start or end of the blocked side is empty (-1) or the wall of
        // the other terrain layer, the entity slides along the wall by the distance it lost, which
        // is speed minus how far it actually moved. With speed 8 and 3 pixels moved in X, posY
        // shifts by 5. The max or min clamp stops the slide at the corner row's edge, and the
        // first slide applied ends the method.
        if ((blockedSides & 4) != 0) {
            cellValue = world.map.terrainGrid.cells[startRow * world.map.cols + startCol];
            if (cellValue == -1 || (this.terrain == 0 && cellValue == 8) || (this.terrain == 2 && cellValue == 9)) {
                offsetY = this.speed - Math.abs(this.posX - this.prevX);
                this.posY = this.posY - offsetY;
                this.posY = Math.max((startRow + 1) * world.map.tileH - this.collisionBox[3] - 1, this.posY);
                return;
            }
            cellValue = world.map.terrainGrid.cells[endRow * world.map.cols + startCol];
            if (cellValue == -1 || (this.terrain == 0 && cellValue == 8) || (this.terrain == 2 && cellValue == 9)) {
                offsetY = this.speed - Math.abs(this.posX - this.prevX);
                this.posY = this.posY + offsetY;
                this.posY = Math.min(endRow * world.map.tileH - this.collisionBox[1] + 1, this.posY);
                return;
            }
        }

        // 右边碰撞：尝试微调避免卡住
        if ((blockedSides & 8) != 0) {
            cellValue = world.map.terrainGrid.cells[startRow * world.map.cols + endCol];
            if (cellValue == -1 || (this.terrain == 0 && cellValue == 8) || (this.terrain == 2 && cellValue == 9)) {
                offsetY = this.speed - Math.abs(this.posX - this.prevX);
                this.posY = this.posY - offsetY;
                this.posY = Math.max((startRow + 1) * world.map.tileH - this.collisionBox[3] - 1, this.posY);
                return;
            }
            cellValue = world.map.terrainGrid.cells[endRow * world.map.cols + endCol];
            if (cellValue == -1 || (this.terrain == 0 && cellValue == 8) || (this.terrain == 2 && cellValue == 9)) {
                offsetY = this.speed - Math.abs(this.posX - this.prevX);
                this.posY = this.posY + offsetY;
                this.posY = Math.min(endRow * world.map.tileH - this.collisionBox[1] + 1, this.posY);
                return;
            }
        }

        // 上边碰撞：尝试微调避免卡住
        if ((blockedSides & 1) != 0) {
            // Same corner slide for vertical blocking, shifting posX by the distance lost in Y.
            cellValue = world.map.terrainGrid.cells[startRow * world.map.cols + startCol];
            if (cellValue == -1 || (this.terrain == 0 && cellValue == 8) || (this.terrain == 2 && cellValue == 9)) {
                offsetX = this.speed - Math.abs(this.posY - this.prevY);
                this.posX -= offsetX;
                this.posX = Math.max(this.posX, (startCol + 1) * world.map.tileW - this.collisionBox[2] - 1);
                return;
            }

            cellValue = world.map.terrainGrid.cells[startRow * world.map.cols + endCol];
            if (cellValue == -1 || (this.terrain == 0 && cellValue == 8) || (this.terrain == 2 && cellValue == 9)) {
                offsetX = this.speed - Math.abs(this.posY - this.prevY);
                this.posX = this.posX + offsetX;
                this.posX = Math.min(this.posX, endCol * world.map.tileW - this.collisionBox[0] + 1);
                return;
            }
        }

        // 下边碰撞：尝试微调避免卡住
        if ((blockedSides & 2) != 0) {
            cellValue = world.map.terrainGrid.cells[endRow * world.map.cols + startCol];
            if (cellValue == -1 || (this.terrain == 0 && cellValue == 8) || (this.terrain == 2 && cellValue == 9)) {
                offsetX = this.speed - Math.abs(this.posY - this.prevY);
                this.posX -= offsetX;
                this.posX = Math.max(this.posX, (startCol + 1) * world.map.tileW - this.collisionBox[2] - 1);
                return;
            }
            cellValue = world.map.terrainGrid.cells[endRow * world.map.cols + endCol];
            if (cellValue == -1 || (this.terrain == 0 && cellValue == 8) || (this.terrain == 2 && cellValue == 9)) {
                offsetX = this.speed - Math.abs(this.posY - this.prevY);
                this.posX += offsetX;
                this.posX = Math.min(this.posX, endCol * world.map.tileW - this.collisionBox[0] + 1);
            }
        }
    }
    
    public void updateEnemy() {
        // Enemies outside the map rectangle are frozen.
        int mapW = Assets.world.map.tileW * Assets.world.map.cols;
        int mapH = Assets.world.map.tileH * Assets.world.map.rows;
        // 如果不在地图范围内则不更新
        if (!GameUtil.pointInRect(posX, posY, 0, 0, mapW, mapH)) {
            return;
        }
        // 检查出场条件（只有当存在出场编号时才检查）
        if ((params[10] >= 0)&&
            ((Assets.stats[params[10]] < params[11]) || Assets.stats[params[10]] > params[12])) {
            // A params[10] of 0 or more names an entry in Assets.stats, and the enemy appears only
            // while that stat lies within params[11] to params[12] inclusive.
            visible=false;
            return;
        }

        // 处理出场与消失逻辑
        if(!visible){
            // A hidden enemy stands still and counts updates. After 300 it reappears, but only if
            // params[0] is 0; any other value keeps it hidden.
            velX = velY = 0;
            idleTicks++;
            if (idleTicks >= 300 && params[0] == 0){
                visible=true;   
            }
            return;
        }

        // 限制越界移动
        if (!chasing) {
            // Patrolling enemies are clamped to the range from pickPatrolDirection, which also
            // lands them exactly on a bound so that the reversal test below fires.
            this.posX = ArrayUtils.clamp(this.posX, this.minX, this.maxX);
            this.posY = ArrayUtils.clamp(this.posY, this.minY, this.maxY);
        }

        // 停留地形边界
        stopAtTerrain();
        // 与主角碰撞：进入战斗
        if ((visible)&&(collidesWith(world.hero, false)) && (params.length>=2)) {
            // Body contact on the same terrain starts a battle: the enemy hides, a random level
            // index is drawn, and params[2..9] become four item and count pairs.
            // ActionHelper.resolve with params[1] decides what follows: a result of 2 applies a
            // tile change with -1 arguments, and any other result fires world event 12.
            idleTicks = 0;
            visible = false;
            
            Assets.world.drawScene(Assets.graphics, 5, 0);
            Assets.levelIndex=ArrayUtils.randomRange(0, Assets.levelTable.length-1);
            GameUi.drawLoading(5);
            rewardTable=new short[][]{
                    { params[2], params[3]},
                    { params[4], params[5]},
                    { params[6], params[7]},
                    { params[8], params[9]}
                };
            if(2==new ActionHelper().resolve(params[1], 1, 0)){
                Assets.applyTileChange(0, -1, -1, -1);
            }else{
                world.fireEvent(12);
            }
            // The menu stays open only when ActionHelper.mode is 2.
            if(ActionHelper.mode!=2){
                Assets.world.closeMenu();
            }
            return;
        }

        // 与主角接触：改为追逐
        if (collidesWithHit(world.hero, false)) {
            // When the hero enters the hit box the enemy switches to chasing once, with a hit box
            // 1.5 times larger and speed 6, and its velocity is re-aimed at the hero on every
            // update while the hero stays inside.
            if (!chasing) {
                chasing = true;
                enlargeHitBox(); // 扩大判定框
                speed = 6; // 提高速度
            }
            // 朝向主角移动（按比例分配速度）
            setVelocityToward(this.posX - world.hero.posX, this.posY - world.hero.posY);
        } else {
            // Losing the hero reverses that once and picks a fresh patrol around the current
            // position.
            if (chasing) {
                chasing = false;
                shrinkHitBox(); // 恢复判定框
                speed = 2; // 恢复速度
                pickPatrolDirection();// 重新选择巡逻方向
            }

            // 巡逻时来回移动（水平或垂直）
            if (horizontalPatrol) {
                // Reversal needs an exact match with a bound, which the clamp above provides after
                // an overshoot.
                if ((this.posX == this.minX) || (this.posX == this.maxX)) {
                    this.velX *= -1;
                }
            } else if ((this.posY == this.minY) || (this.posY == this.maxY)) {
                this.velY *= -1;
            }
        }
    }
    
    /**
     * Chooses a random axis and a half-range from randomRange(16, 24) around the current position,
     * collapses the other axis to the current coordinate and starts moving at speed in a random
     * direction along the chosen axis.
     */
    public void pickPatrolDirection() {
        horizontalPatrol = (ArrayUtils.randomRange(0, 1) == 0);
        int range = ArrayUtils.randomRange(16, 24);
        if (horizontalPatrol) {
            this.minX = this.posX - range;
            this.maxX = this.posX + range;
            this.minY = this.maxY = this.posY;
            this.velX = speed * (ArrayUtils.randomRange(0, 1) == 0 ? 1 : -1);
            this.velY = 0;
        } else {
            this.minY = this.posY - range;
            this.maxY = this.posY + range;
            this.minX = this.maxX = this.posX;
            this.velY = speed * (ArrayUtils.randomRange(0, 1) == 0 ? 1 : -1);
            this.velX = 0;
        }
    }

    /**
     * dx and dy are this position minus the hero's, so the signs are flipped to head toward the
     * hero, and speed is split in proportion to the two distances. With speed 6, dx 30 and dy -10,
     * vxMag is 6*30/40 = 4 and vyMag is 2, giving velX -4 and velY 2. Integer division rounds the
     * X share down and Y takes the rest.
     */
    private void setVelocityToward(int dx, int dy) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        int vxMag = speed;
        int vyMag = speed;
        if ((ax != 0) || (ay != 0)) {
            vxMag = speed * ax / (ax + ay);
            vyMag = speed - vxMag;
        }
        this.velX = (dx > 0 ? -1 : 1) * vxMag;
        this.velY = (dy > 0 ? -1 : 1) * vyMag;
    }

    /**
     * Scales each edge by 3/2 in integer steps; the ±32 box from init becomes ±48, and
     * shrinkHitBox brings it back to ±32.
     */
    private void enlargeHitBox() {
        hitBox[0] *= 3;
        hitBox[1] *= 3;
        hitBox[2] *= 3;
        hitBox[3] *= 3; // 扩大为1.5倍
        hitBox[0] /= 2;
        hitBox[1] /= 2;
        hitBox[2] /= 2;
        hitBox[3] /= 2;
    }

    /**
     * Inverse of enlargeHitBox, scaling each edge by 2/3.
     */
    private void shrinkHitBox() {
        hitBox[0] *= 2;
        hitBox[1] *= 2;
        hitBox[2] *= 2;
        hitBox[3] *= 2; // 缩小
        hitBox[0] /= 3;
        hitBox[1] /= 3;
        hitBox[2] /= 3;
        hitBox[3] /= 3;
    }

    /**
     * Opens an unopened chest (animation 0) on key code 256 while the hero overlaps.
     */
    public void openChest() {
        if (!(collidesWith(world.hero, true))) return;
        if (animation != 0) return;

        world.hero.recruitCompanion(0);
        if (params == null || params.length <= 4) {
            return;
        }
        if (UiCanvas.isKeyJustPressed(256)) {
        	GameUi.needsMenuReset=true;
            // A nonzero params[8] and a positive params[9] require the item
            // Assets.itemIds[params[9] - 1]; without one in the inventory only a message is shown
            // and the chest stays shut.
            if(params[8]!=0&&params[9]>0){
                int itemId=Assets.itemIds[params[9]-1];
            	Item item=ItemTable.lookup(1,itemId);
            	int itemCount=Assets.inventory.countItem(1,itemId);
            	if(itemCount<1){
            		GameUi.showMessageBox(Assets.graphics, "开启宝箱需要#1"+item.name+"#0",20,-1);
                    return;
            	}else{
                    GameUi.showMessageBox(Assets.graphics, "使用#1"+item.name+"#0打开宝箱",20,-1);
	                
            	}
            }
            // Animation 1 and the stage bit mark the chest as opened for this and later loads.
            setAnimation(1, false);
            Assets.flagBits[Assets.stageIndex] |= 1 << writeIndex;
            StringBuffer msg = new StringBuffer();
            msg.append("获得：");
            // params[0..5] hold three type and value pairs: type 1 is gold (given only if
            // positive), 2 a card id and 3 an item id, and other types add nothing. Each reward
            // adds a | separator and its name to the message.
            for (int i = 0; i < 3; i++) {
            	
                if (params[i * 2] == 2) {
                    msg.append("|");
                    Assets.inventory.giveCard(params[i * 2 + 1], 1);
                    msg.append(ItemTable.cardNames[params[i * 2 + 1]][0]);
                } else if (params[i * 2] == 3) {
                    msg.append("|");
                    Assets.inventory.giveItem(params[i * 2 + 1], 1);
                    msg.append(ItemTable.itemNames[params[i * 2 + 1]][0]);
                } else if (params[i * 2] == 1) {
                    if (params[i * 2 + 1] > 0) {
                        msg.append("|");
                        Assets.inventory.giveGold(params[i * 2 + 1]);
                        msg.append("金钱：").append(params[i * 2 + 1]);
                    }

                }
            }
            GameUi.showMessageBox(Assets.graphics, msg.toString(),-1,0);
                    // Assets.coins goes up by one for each chest opened.
                    Assets.coins++;
        }
    }

    /**
     * params[0] chooses gold (1), a card (2) or an item (3), with params[1] as the amount or id.
     * The pickup deactivates only after a valid type, so an unknown type leaves it in place.
     */
    public void collectPickup() {
        if (collidesWith(world.hero, true)) {
            world.hero.recruitCompanion(0);
            if (UiCanvas.isKeyJustPressed(256)) {
            	GameUi.needsMenuReset=true;
                if (params[0] == 1) {
                    GameUi.showMessageBox(Assets.graphics, "获得 "+params[1]+" 两银子",15,1);
                    Assets.inventory.giveGold(params[1]);
                } else if (params[0] == 2) {
                    Assets.inventory.giveCard(params[1], 1);
                    GameUi.showMessageBox(Assets.graphics, "获得 "+ItemTable.cardNames[params[1]][0],15,1);
                } else if (params[0] == 3) {
                    Assets.inventory.giveItem(params[1], 1);
                    GameUi.showMessageBox(Assets.graphics, "获得 "+ItemTable.itemNames[params[1]][0],15,1);
                } else {
                    return;
                }
                active = false;
            }
        }
    }

    
    /**
     * While the hero overlaps, stores params[0] in GameWorld.pendingTalk when the world text at
     * that index is non-empty; an entity with no params sets nothing.
     */
    public void setPendingLevel() {
        if (collidesWith(world.hero, true)) {
            world.hero.recruitCompanion(0);
            if (params.length > 0) {
                if(world.texts[params[0]].length()>0){
                    GameWorld.pendingTalk = params[0];
                }
            }
        }
    }
    
    /**
     * Needs the hero on the same terrain, and confirm plays effect 1.
     */
    public void talk() {
        if (!collidesWith(world.hero, false)) return;
        world.hero.recruitCompanion(0);
        if (UiCanvas.isConfirmPressed()) {
            Assets.playEffect(1);
        }
    }

    /**
     * Drives another entity, entityPool[params[0]], whose animations come in pairs: the even one
     * for off and the odd one for on. With the door at animation 5 the base is 4, so it shows 5
     * while the hero overlaps and 4 otherwise. The forced setAnimation restarts that animation at
     * frame 0 on every update.
     */
    public void toggleDoor() {
        GameEntity door = Assets.world.entityPool[params[0]];
        boolean on = collidesWith(world.hero, true);
        int newState = door.animation / 2 * 2 + (on ? 1 : 0);
        door.setAnimation(newState, true);
    }
    
    /**
     * Shows the world's companion with animIdx, placed 40 pixels above this entity, unless it is
     * already active; an active companion keeps its place and animation.
     */
    public void recruitCompanion(int animIdx) {
        if (world.companion.active) return;
        world.companion.setAnimation(animIdx, true);
        world.companion.active = true;
        world.companion.visible = true;
        world.companion.loopAnimation = true;
        world.companion.posX = posX;
        world.companion.posY = posY -40;
    }
    
    /**
     * Hero control for each update. stopAtTerrain runs first with the previous update's velocity,
     * so collision is resolved before the velocity is zeroed and rebuilt from the keys.
     */
    public void handleInput() {
        stopAtTerrain();
        velX = 0;velY = 0;
        
        // 显示队伍菜单
        if (UiCanvas.isKeyJustPressed(128)) {
        	Assets.inventory.refreshInventory();
        	 if(GameUi.savedSettings[1]==0){
     	    	UiRenderer.fillPatternRect(Assets.graphics, 0, 0, 240, 320, 0x80000000);
     	    }

            GameUi.runRoleListScreen();
        }
        if (UiCanvas.isKeyJustPressed(2)) {
            // 显示关卡选择
            GameUi.runLevelSelect();
        }
        // Only one direction is taken per update, with up before down, left and right. Ground
        // walking uses animations 4 to 7, and air mode (terrain 8) uses 8 to 11.
        if (UiCanvas.isKeyJustPressed(1) || UiCanvas.isKeyHeld(1)) {
            // 向上
            velX = 0;velY = -speed;
            loopAnimation = true;
            if (terrain == 8) {
                setAnimation(8, false);
            } else {
                setAnimation(4, false);
            }
        } else if (UiCanvas.isKeyJustPressed(16) || UiCanvas.isKeyHeld(16)) {
            // 向下
            velX = 0;velY = speed;
            loopAnimation = true;
            if (terrain == 8) {
                setAnimation(9, false);
            } else {
                setAnimation(5, false);
            }
        } else if (UiCanvas.isKeyJustPressed(64) || UiCanvas.isKeyHeld(64)) {
            // 向左
            velY = 0;velX = -speed;
            loopAnimation = true;
            if (terrain == 8) {
                setAnimation(10, false);
            } else {
                setAnimation(6, false);
            }
        } else if (UiCanvas.isKeyJustPressed(4) || UiCanvas.isKeyHeld(4)) {
            // 向右
            velY = 0;velX = speed;
            loopAnimation = true;
            if (terrain == 8) {
                setAnimation(11, false);
            } else {
                setAnimation(7, false);
            }
        } else {
            // With no direction key, a ground walk animation from 4 to 7 falls back to idle 0 to 3
            // (6 becomes 2), while animations 8 to 11 map to themselves.
            setAnimation((animation >> 3 << 3) + animation % 4, false);
            if (UiCanvas.isKeyJustPressed(8)) {
                // 切换空中/地面模式
                toggleMode();
            } else if (UiCanvas.isKeyJustPressed(32) && 
            		Assets.dialogText.length()>0) {
                GameUi.drawBanner(Assets.graphics, Assets.world.title, 32);

                world.showDialog(-1,Assets.talkIndex,"剧情提示", "提示："+Assets.dialogText);
            }
        }
        
    }

    //切换地面/空中表现形式
    public void toggleMode(){
    	// Flips the shared phase for every entity. Going airborne sets terrain 8, so tile
    	// collision is skipped, and moves world.slots[0] to the animation 8 higher.
    	if(!world.canAct())return;
    	if(phase==0) {
    		phase = 2;
    		terrain = 8;
    		layer = DEFAULT_LAYER;
    		world.slots[0].setAnimation(animation + 8, false);
    		for (int i = 1; i < Assets.inventory.slotCount; i++) {
    			
    		}
    		
    	}else{
    		// Landing needs applyTerrain to find a landable cell. The animation then goes 8 lower,
    		// wrapping modulo the animation count, and the menu is closed; otherwise the hero
    		// stays airborne.
    		if(applyTerrain()) {
        		phase = 0;
        		layer = 1;
        		world.slots[0].setAnimation((animation - 8 + sprites.animations.length )% sprites.animations.length, true);
        		world.closeMenu();
        	}
    	}
    }
    // 获取当前位置的地面格子值
    private int sampleTerrain() {
        // Returns 8 when there is no map or terrain grid. Otherwise it scans the cells under the
        // collision box and returns 0 as soon as one is 0; if none is, it returns the last cell
        // scanned, the bottom-right one.
        if (world.map == null||world.map.terrainGrid==null) return 8;

        int boxLeft = this.posX + this.collisionBox[0];
        int boxRight = this.posX + this.collisionBox[2];
        int boxTop = this.posY + this.collisionBox[1];
        int boxBottom = this.posY + this.collisionBox[3];

        // 世界坐标 -> 地图瓦片下标
        int leftCol = boxLeft / world.map.tileW;
        int topRow = boxTop / world.map.tileH;
        int rightCol = boxRight / world.map.tileW;
        int bottomRow = boxBottom / world.map.tileH;

        // 限制在地图范围内
        int colStart = ArrayUtils.clamp(leftCol, 0, world.map.cols - 1);
        int colEnd = ArrayUtils.clamp(rightCol, 0, world.map.cols - 1);
        int rowStart = ArrayUtils.clamp(topRow, 0, world.map.rows - 1);
        int rowEnd = ArrayUtils.clamp(bottomRow, 0, world.map.rows - 1);

        int cellValue = -1; // 默认无地面

        for (int col = colStart; col <= colEnd; col++) {
            for (int row = rowStart; row <= rowEnd; row++) {
                cellValue = world.map.terrainGrid.cells[row * world.map.cols + col];
                if (cellValue == 0) {
                    return cellValue;
                }
            }
        }
        return cellValue;
    }
    
    /**
     * Returns false on layer 0 or when the sampled cell is below 4, leaving terrain unchanged.
     * Cells 8 and up give (cell - 8) * 2 and cells 4 to 7 give (cell - 4) * 2, so 9 gives 2 and 6
     * gives 4; a missing map samples 8 and gives terrain 0.
     */
    public boolean applyTerrain() {
        if (layer == 0) {
            return false;
        }

        int cellValue = sampleTerrain();

        if (cellValue >= 8) {
            this.terrain = (cellValue - 8) << 1;
        } else if (cellValue >= 4) {
            this.terrain = (cellValue - 4) << 1;
        } else {
            return false;
        }

        return true;
    }
    
    /**
     * Same push-out and corner slide as resolveTileCollision; the hero and enemies run it before
     * they act.
     */
    public void stopAtTerrain(){
        int offsetX = 0;
        int offsetY = 0;

        if (this.terrain == 8) return;

        int boxLeft = this.posX + this.collisionBox[0];
        int boxRight = this.posX + this.collisionBox[2];
        int boxTop = this.posY + this.collisionBox[1];
        int boxBottom = this.posY + this.collisionBox[3];

        // 世界坐标 -> 地图瓦片下标
        int leftIndex = boxLeft / world.map.tileW;
        int topIndex = boxTop / world.map.tileH;
        int rightIndex = boxRight / world.map.tileW;
        int bottomIndex = boxBottom / world.map.tileH;

        // 计算遍历范围（限制在地图范围内）
        int startCol = ArrayUtils.clamp(leftIndex, 0, world.map.cols - 1);
        int endCol = ArrayUtils.clamp(rightIndex, 0, world.map.cols - 1);
        int startRow = ArrayUtils.clamp(topIndex, 0, world.map.rows - 1);
        int endRow = ArrayUtils.clamp(bottomIndex, 0, world.map.rows - 1);
        boolean found = false;
        // 检测角色脚下是否有地形（用于自动对齐）
        for (int tx = startCol; tx <= endCol; tx++) {
            for (int ty = startRow; ty <= endRow; ty++) {
                int cellValue = world.map.terrainGrid.cells[ty * world.map.cols + tx];
                if (cellValue >= 4 && cellValue < 8) {
                    this.terrain = (cellValue - 4) << 1;
                    found = true;
                    break;
                }
            }
            if(found)break;
        }

        // 逐瓦片检测碰撞并按方向修正角色位置
        int blockedSides = 0;
        for (int col = startCol; col <= endCol; col++) {
            for (int row = startRow; row <= endRow; row++) {
                int cellValue = world.map.terrainGrid.cells[row * world.map.cols + col];

                if (cellValue != 0 && (this.terrain != 0 || cellValue != 9) && (this.terrain != 2 || cellValue != 8)) {
                    continue;
                }

                if (col == startCol && this.velX < 0) {
                    this.posX = (col + 1) * world.map.tileW - this.collisionBox[0];
                    blockedSides |= 4;
                }
                if (col == endCol && this.velX > 0) {
                    this.posX = col * world.map.tileW - this.collisionBox[2] - 1;
                    blockedSides |= 8;
                }
                if (row == startRow && this.velY < 0) {
                    this.posY = (row + 1) * world.map.tileH - this.collisionBox[1];
                    blockedSides |= 1;
                }
                if (row == endRow && this.velY > 0) {// 检测下边缘碰撞
                    this.posY = row * world.map.tileH - this.collisionBox[3] - 1;
                    blockedSides |= 2;
                }
            }
        }

        // 左边碰撞：尝试微调避免卡住
        int cellValue;
        if ((blockedSides & 4) != 0) {
            cellValue = world.map.terrainGrid.cells[startRow * world.map.cols + startCol];
            if (cellValue == -1 || (this.terrain == 0 && cellValue == 8) || (this.terrain == 2 && cellValue == 9)) {
                offsetY = this.speed - Math.abs(this.posX - this.prevX);
                this.posY = this.posY - offsetY;
                this.posY = Math.max((startRow + 1) * world.map.tileH - this.collisionBox[3] - 1, this.posY);
                return;
            }
            cellValue = world.map.terrainGrid.cells[endRow * world.map.cols + startCol];
            if (cellValue == -1 || (this.terrain == 0 && cellValue == 8) || (this.terrain == 2 && cellValue == 9)) {
                offsetY = this.speed - Math.abs(this.posX - this.prevX);
                this.posY = this.posY + offsetY;
                this.posY = Math.min(endRow * world.map.tileH - this.collisionBox[1] + 1, this.posY);
                return;
            }
        }

        // 右边碰撞：尝试微调避免卡住
        if ((blockedSides & 8) != 0) {
            cellValue = world.map.terrainGrid.cells[startRow * world.map.cols + endCol];
            if (cellValue == -1 || (this.terrain == 0 && cellValue == 8) || (this.terrain == 2 && cellValue == 9)) {
                offsetY = this.speed - Math.abs(this.posX - this.prevX);
                this.posY = this.posY - offsetY;
                this.posY = Math.max((startRow + 1) * world.map.tileH - this.collisionBox[3] - 1, this.posY);
                return;
            }
            cellValue = world.map.terrainGrid.cells[endRow * world.map.cols + endCol];
            if (cellValue == -1 || (this.terrain == 0 && cellValue == 8) || (this.terrain == 2 && cellValue == 9)) {
                offsetY = this.speed - Math.abs(this.posX - this.prevX);
                this.posY = this.posY + offsetY;
                this.posY = Math.min(endRow * world.map.tileH - this.collisionBox[1] + 1, this.posY);
                return;
            }
        }

        // 上边碰撞：尝试微调避免卡住
        if ((blockedSides & 1) != 0) {
            cellValue = world.map.terrainGrid.cells[startRow * world.map.cols + startCol];
            if (cellValue == -1 || (this.terrain == 0 && cellValue == 8) || (this.terrain == 2 && cellValue == 9)) {
                offsetX = this.speed - Math.abs(this.posY - this.prevY);
                this.posX -= offsetX;
                this.posX = Math.max(this.posX, (startCol + 1) * world.map.tileW - this.collisionBox[2] - 1);
                return;
            }

            cellValue = world.map.terrainGrid.cells[startRow * world.map.cols + endCol];
            if (cellValue == -1 || (this.terrain == 0 && cellValue == 8) || (this.terrain == 2 && cellValue == 9)) {
                offsetX = this.speed - Math.abs(this.posY - this.prevY);
                this.posX = this.posX + offsetX;
                this.posX = Math.min(this.posX, endCol * world.map.tileW - this.collisionBox[0] + 1);
                return;
            }
        }

        // 下边碰撞：尝试微调避免卡住
        if ((blockedSides & 2) != 0) {
            cellValue = world.map.terrainGrid.cells[endRow * world.map.cols + startCol];
            if (cellValue == -1 || (this.terrain == 0 && cellValue == 8) || (this.terrain == 2 && cellValue == 9)) {
                offsetX = this.speed - Math.abs(this.posY - this.prevY);
                this.posX -= offsetX;
                this.posX = Math.max(this.posX, (startCol + 1) * world.map.tileW - this.collisionBox[2] - 1);
                return;
            }
            cellValue = world.map.terrainGrid.cells[endRow * world.map.cols + endCol];
            if (cellValue == -1 || (this.terrain == 0 && cellValue == 8) || (this.terrain == 2 && cellValue == 9)) {
                offsetX = this.speed - Math.abs(this.posY - this.prevY);
                this.posX += offsetX;
                this.posX = Math.min(this.posX, endCol * world.map.tileW - this.collisionBox[0] + 1);
            }
        }
    }
    
    /**
     * Restarts or keeps the animation according to forceReset, sets its end and loop behavior, and
     * shows and activates the entity.
     */
    public void configureLite(int animIndex, boolean forceReset, boolean deactivateAtEnd, boolean loopAnimation) {
        setAnimation(animIndex, forceReset);
        this.deactivateAtEnd = deactivateAtEnd;
        this.loopAnimation = loopAnimation;
        this.active = true;
        this.visible = true;
    }
    
    /**
     * Like configureLite, and also places the entity at x, y.
     */
    public void configure(int animIndex, boolean forceReset, boolean deactivateAtEnd, boolean loopAnimation, boolean flag, int x, int y) {
        setAnimation(animIndex, forceReset);
        this.deactivateAtEnd = deactivateAtEnd;
        this.loopAnimation = loopAnimation;
        this.posX = x;
        this.posY = y;
        this.active = true;
        this.visible = true;
    }
    
    /**
     * Number of animations in the sprite sheet, not the frame count of the current animation.
     */
    public int getFrameCount() {
        return sprites.animations.length;
    }
}
