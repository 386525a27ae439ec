/*
 * Builds every resource the game loads: single-colour PNGs, .spr sheets that pair a picture with
 * frame rectangles and tick-timed animations, the glyph sheet, silent WAVs and two stage files.
 * main must set out before any writer runs, because png and open both resolve names against it.
 * Each stage is assembled in a Stage whose grids and entity buffer are filled by wall, tree and
 * entity calls and then serialised by Stage.write. Entity indexes follow call order, so params
 * that name another entity depend on that order.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files into the folder given (src/main/resources): the stages, the
 * sprite sheets, the glyph sheet ui.x6f, and blank placeholders for the art and sounds, each
 * picture one flat colour and each sound silence.
 *
 * Run: java tools/MakeData.java src/main/resources
 */
public class MakeData {
    /**
     * Output folder for png and open; it is null until main sets it from the first argument.
     */
    static File out;

    // entity flag bits
    static final int ACTIVE = 4, VISIBLE = 8, AV = ACTIVE | VISIBLE, HERO = 1 << 5, EVENTS = 1 << 8,
            ENEMY = 1 << 11, CHEST = 1 << 12, PENDING_TALK = 1 << 13, HINT = 1 << 14, TALK = 1 << 15,
            DOOR_TOGGLE = 1 << 16, PICKUP = 1 << 17, TRIGGER = 1 << 19, MECHANISM = 1 << 20,
            SWITCH = 1 << 21, PERSON = 1 << 22;

    public static void main(String[] args) throws IOException {
        out = new File(args[0]);
        // FileOutputStream cannot create missing folders, so the folder and its parents are made
        // first.
        out.mkdirs();
        art();
        sheets();
        glyphs();
        silence("m0.wav");
        silence("s1.wav");
        stage0();
        stage1();
    }

    /**
     * Each call fixes one picture's size and colour; the loop adds ui_ren_0 to ui_ren_2 and
     * battle_role_00 to battle_role_02.
     */
    static void art() throws IOException {
        png("tiles_ground.png", 16, 16, 0x4a8a3a);
        png("tiles_wall.png", 16, 16, 0x7a7a7a);
        png("tiles_tree.png", 16, 16, 0x1e5a1e);
        png("tingzi.png", 64, 48, 0x8a4a2a);
        png("battle_bg0.png", 240, 320, 0x303858);
        png("battle_bg1.png", 240, 320, 0x583830);
        png("ui_bg1.png", 20, 26, 0x6a4a2a);
        png("ui_bg4.png", 30, 26, 0x6a4a2a);
        png("ui_bg2.png", 12, 12, 0xc89040);
        png("ui_bg3.png", 12, 12, 0xc89040);
        png("ui_speak1.png", 8, 8, 0xc89040);
        png("ui_name.png", 100, 100, 0x6a4a2a);
        png("ui_jiaobiaokuang.png", 35, 21, 0x30406a);
        png("ui_jiantou1.png", 60, 20, 0x30406a);
        png("ui_jiantou2.png", 9, 9, 0xc89040);
        png("ui_jiantou3.png", 6, 9, 0xc89040);
        png("ui_huakuai.png", 5, 10, 0xe0e0e0);
        png("ui_qianbiao.png", 8, 7, 0xf0c020);
        png("ui_xuanzekuang.png", 22, 22, 0xf0f060);
        png("ui_icon.png", 12, 84, 0xa0a0c0);
        png("ui_58.png", 66, 8, 0xf0f0f0);
        png("ui_wenzi.png", 90, 9, 0xf0f0f0);
        png("ui_wenzi3.png", 84, 12, 0xf06060);
        png("ui_xietiaojiao.png", 3, 7, 0x303030);
        png("ui_true.png", 20, 14, 0x40a040);
        png("ui_false.png", 20, 14, 0xa04040);
        png("ui_jiao1.png", 6, 6, 0xc89040);
        png("ui_nu.png", 46, 30, 0xa03030);
        png("ui_guaiface.png", 60, 40, 0x603060);
        png("ui_music.png", 40, 16, 0x40a0a0);
        png("ui_jiahao.png", 8, 8, 0x40a040);
        png("ui_xiulian.png", 146, 105, 0x284058);
        for (int i = 0; i < 3; i++) {
            png("ui_ren_" + i + ".png", 40, 60, 0xd0a080);
            png("battle_role_0" + i + ".png", 60, 80, 0xd0a080);
        }
    }

    /** Each sheet: one flat picture, frames cut from it, and its animations. */
    static void sheets() throws IOException {
        // All 16 walker animations hold each frame for 2 ticks.
        int[] walk = new int[16];
        for (int i = 0; i < 16; i++) walk[i] = 2;
        person("role0", 0x2040c0, walk);
        person("role1", 0xc02080, walk);
        person("role2", 0x20a0a0, walk);
        person("npc", 0xc08020, new int[] {2, 2, 2, 2});
        person("guai", 0x802020, new int[] {2, 2, 2, 2});
        // chest: 0 shut, 1 open
        sheet("xiangzi", 0x905020, 20, 16, new int[][] {{0, 0, 20, 16, -10, -14}, {0, 0, 20, 8, -10, -6}},
                new int[][] {{0 | 4 << 10}, {1 | 4 << 10}});
        // item: 0 lying there, 1 taken
        sheet("wupin", 0xe0e040, 10, 10, new int[][] {{0, 0, 10, 10, -5, -8}, {0, 0, 1, 1, 0, 0}},
                new int[][] {{4 << 10}, {1 | 4 << 10}});
        // door: animations in off/on pairs, 4 shut and 5 open
        int[] shut = {0 | 4 << 10}, open = {1 | 4 << 10};
        // Both frames end 2 px below the anchor (-30 + 32 and -2 + 4), so the open frame's 4 px
        // strip sits where the shut door's base was.
        sheet("men", 0x604020, 32, 32, new int[][] {{0, 0, 32, 32, -16, -30}, {0, 0, 32, 4, -16, -2}},
                new int[][] {shut, open, shut, open, shut, open});
        // Stage.write maps kinds 9 and 11 to 14 onto this one-frame sheet.
        sheet("biaoji", 0x6060e0, 16, 16, new int[][] {{0, 0, 16, 16, -8, -12}}, new int[][] {{4 << 10}});
        // hint icon: each animation plays once, about a second
        int[] blink = new int[8];
        // Entry i shows frame i & 1 for 2 ticks, alternating 0, 1, 0, 1 over 16 ticks in all.
        for (int i = 0; i < 8; i++) blink[i] = (i & 1) | 2 << 10;
        sheet("tishi", 0xffffff, 12, 12, new int[][] {{0, 0, 12, 12, -6, -12}, {0, 0, 10, 10, -5, -11}},
                new int[][] {blink, blink, blink, blink});
        int[][] boom = new int[8][];
        int[] boomAnim = new int[8];
        for (int i = 0; i < 8; i++) {
            // Frame i is 8 + 3i px square, with offsets -4 - 3i/2 and 8 px more upward. i = 2
            // gives 14 px at -7, -15, and odd i truncates, e.g. i = 1 gives 11 px at -5, -13; the
            // largest, 29 px at i = 7, still fits the 32 px picture.
            boom[i] = new int[] {0, 0, 8 + i * 3, 8 + i * 3, -4 - i * 3 / 2, -4 - i * 3 / 2 - 8};
            // Entry i shows frame i for 2 ticks, so the burst grows through frames 0 to 7 in
            // order.
            boomAnim[i] = i | 2 << 10;
        }
        sheet("baozha", 0xffa020, 32, 32, boom, new int[][] {boomAnim});
        sheet("zi", 0xf0e0a0, 16, 16, new int[][] {{0, 0, 16, 16, -8, -8}}, new int[][] {{4 << 10}});
        // training point: 0 open, 1 cleared, 2 open and chosen, 3 cleared and chosen
        sheet("dian", 0xa0e0ff, 14, 14, new int[][] {{0, 0, 8, 8, -4, -4}, {0, 0, 6, 6, -3, -3},
                {0, 0, 14, 14, -7, -7}, {0, 0, 12, 12, -6, -6}}, new int[][] {{4 << 10}, {1 | 4 << 10}, {2 | 4 << 10}, {3 | 4 << 10}});
    }

    /** 16x24 walker: frames 0 and 1 per animation, each held for the given ticks. */
    static void person(String name, int color, int[] ticks) throws IOException {
        int[][] anims = new int[ticks.length][];
        for (int i = 0; i < ticks.length; i++) {
            // Entries pack the frame index in the low bits and the ticks from bit 10 up, e.g. 2
            // ticks gives 0 | 2048 and 1 | 2048.
            anims[i] = new int[] {0 | ticks[i] << 10, 1 | ticks[i] << 10};
        }
        // Frame 1 is cut one row lower and one row shorter, and its offsets keep the bottom edge 2
        // px below the anchor like frame 0 (-22 + 24 = -21 + 23 = 2).
        sheet(name, color, 16, 24, new int[][] {{0, 0, 16, 24, -8, -22}, {0, 1, 16, 23, -8, -21}}, anims);
    }

    static void sheet(String name, int color, int w, int h, int[][] frames, int[][] anims) throws IOException {
        png(name + ".png", w, h, color);
        DataOutputStream o = open(name + ".spr");
        o.writeUTF(name + ".png");
        o.writeShort(frames.length);
        // Frames are written flat with no per-frame length, so a reader relies on a fixed count
        // per frame; every call here passes six.
        for (int[] f : frames) for (int v : f) o.writeShort(v);
        o.writeShort(anims.length);
        for (int[] a : anims) {
            // Animations differ in length, so each is prefixed with its entry count; an entry such
            // as 1 | 4 << 10 = 4097 fits in a short.
            o.writeShort(a.length);
            for (int v : a) o.writeShort(v);
        }
        o.close();
    }

    /** One 12x12 sheet with blank bitmaps for the characters the sheet labels use. */
    static void glyphs() throws IOException {
        String chars = "0123456789确认取消返回发送点播技能替换卸下查看购买出售装备选择继续挑战免费载退音量半透明震动开关状态商店任务系统行囊提示";
        DataOutputStream o = open("ui.x6f");
        o.writeUTF("x6f");
        o.writeInt(1);
        o.writeUTF(chars);
        o.writeInt(12);
        o.writeInt(12);
        // The byte count comes before the bitmap: 24 bytes per character, e.g. 240 for the ten
        // digits alone.
        o.writeInt(chars.length() * 2 * 12);
        o.write(new byte[chars.length() * 2 * 12]);
        o.close();
    }

    /**
     * Writes a 44-byte header for mono 8-bit PCM. DataOutputStream is big-endian, so each header
     * number is byte-reversed into the little-endian order WAV uses.
     */
    static void silence(String name) throws IOException {
        // 1600 samples at 8000 Hz last 0.2 s.
        int samples = 1600;
        DataOutputStream o = open(name);
        o.writeBytes("RIFF");
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus 1600 data
        // bytes gives 1636.
        o.writeInt(Integer.reverseBytes(36 + samples));
        o.writeBytes("WAVEfmt ");
        o.writeInt(Integer.reverseBytes(16));
        o.writeShort(Short.reverseBytes((short) 1));
        o.writeShort(Short.reverseBytes((short) 1));
        o.writeInt(Integer.reverseBytes(8000));
        o.writeInt(Integer.reverseBytes(8000));
        o.writeShort(Short.reverseBytes((short) 1));
        o.writeShort(Short.reverseBytes((short) 8));
        o.writeBytes("data");
        o.writeInt(Integer.reverseBytes(samples));
        // 128 is the midpoint of unsigned 8-bit samples, which plays as silence.
        for (int i = 0; i < samples; i++) o.write(128);
        o.close();
    }

    static void png(String name, int w, int h, int rgb) throws IOException {
        // TYPE_INT_RGB has no alpha, so every picture is fully opaque.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, rgb);
        ImageIO.write(image, "png", new File(out, name));
    }

    static DataOutputStream open(String name) throws IOException {
        return new DataOutputStream(new FileOutputStream(new File(out, name)));
    }

    // ---------- stages ----------

    static class Stage {
        /**
         * Grid size in cells; write records 16 px cells, so stage 0's 30 x 40 cells is 480 x 640
         * px.
         */
        int cols, rows;
        /**
         * Tile index per cell in row-major order (r * cols + c): -1 for empty and 0 for the
         * layer's tile.
         */
        short[] walls, trees;
        /**
         * 8 in every cell except those given to wall, which get 0.
         */
        byte[] terrain;
        /**
         * Records pile up in call order, so a record's index is its position, and entityCount is
         * the count write puts before them.
         */
        ByteArrayOutputStream entities = new ByteArrayOutputStream();
        int entityCount;

        Stage(int cols, int rows) {
            this.cols = cols;
            this.rows = rows;
            walls = new short[cols * rows];
            trees = new short[cols * rows];
            terrain = new byte[cols * rows];
            // Every cell starts with no wall or tree and terrain 8; the border ring is then
            // walled, corners twice with no extra effect.
            for (int i = 0; i < walls.length; i++) {
                walls[i] = -1;
                trees[i] = -1;
                terrain[i] = 8;
            }
            for (int c = 0; c < cols; c++) {
                wall(c, 0);
                wall(c, rows - 1);
            }
            for (int r = 0; r < rows; r++) {
                wall(0, r);
                wall(cols - 1, r);
            }
        }

        void wall(int c, int r) {
            // c and r must lie inside the grid, because a column past the edge would spill into
            // the next row's index.
            walls[r * cols + c] = 0;
            terrain[r * cols + c] = 0;
        }

        /** Canopy over two open rows, trunk below it blocking. */
        void tree(int c, int r) {
            // e.g. tree(4, 8) fills rows 8, 9 and 10 of column 4 with tree tiles and walls row 10,
            // which is y 160-175.
            trees[r * cols + c] = 0;
            trees[(r + 1) * cols + c] = 0;
            trees[(r + 2) * cols + c] = 0;
            wall(c, r + 2);
        }

        /** One record in GameEntity.load's layout; returns its index. */
        int entity(int kind, int anim, int layer, int flags, int x, int y, int[] box, int[] hit, int... params)
                throws IOException {
            DataOutputStream o = new DataOutputStream(entities);
            // The prefix counts the bytes after it: 1+1+1+4+1+2+2 = 12, plus 8 each for the
            // four-value box and hit, gives 28, then 2 per param.
            o.writeShort(28 + params.length * 2);
            o.writeByte(kind);
            o.writeByte(anim);
            o.writeByte(layer);
            o.writeInt(flags);
            o.writeByte(0);
            o.writeShort(x);
            o.writeShort(y);
            for (int v : box) o.writeShort(v);
            for (int v : hit) o.writeShort(v);
            for (int v : params) o.writeShort(v);
            return entityCount++;
        }

        void write(String file, String title, int hint, String[] texts, String[] places, int[][] placeTo,
                int[][] handlers) throws IOException {
            // Sections must stay in this order: header, four layers, terrain, texts, sheet table,
            // entities, places, handlers.
            DataOutputStream o = open(file);
            o.writeUTF(title);
            o.writeShort(hint);
            o.writeShort(cols);
            o.writeShort(rows);
            o.writeShort(16);
            o.writeShort(16);
            o.writeByte(4);
            // Null tiles writes 0 in every cell, so the ground tile covers the whole map under the
            // walls and trees.
            layer(o, 1, "tiles_ground.png", 0, 0, null);
            layer(o, 1, "tiles_wall.png", 0, 0, walls);
            layer(o, 1, "tiles_tree.png", 0, 0, trees);
            // Mode 0 stores only the picture and its position (64, 160), with no cell grid.
            layer(o, 0, "tingzi.png", 64, 160, null);
            o.write(terrain);
            o.writeShort(texts.length);
            for (String t : texts) o.writeUTF(t);
            // Maps entity kind to sheet name: kinds 7 and 24 share wupin, and 9, 11, 12, 13 and 14
            // share biaoji. Each kind used by the records here has an entry.
            String[][] sheets = {{"1", "role0"}, {"2", "role1"}, {"3", "role2"}, {"4", "tishi"}, {"5", "npc"},
                    {"6", "xiangzi"}, {"7", "wupin"}, {"24", "wupin"}, {"8", "guai"}, {"9", "biaoji"}, {"10", "men"},
                    {"11", "biaoji"}, {"12", "biaoji"}, {"13", "biaoji"}, {"14", "biaoji"}};
            o.writeByte(sheets.length);
            for (String[] s : sheets) {
                o.writeByte(Integer.parseInt(s[0]));
                o.writeUTF(s[1]);
            }
            o.writeShort(entityCount);
            o.write(entities.toByteArray());
            // Each place is its name followed by four shorts, so every placeTo row needs four
            // values and there must be one row per place.
            o.writeByte(places.length);
            for (int i = 0; i < places.length; i++) {
                o.writeUTF(places[i]);
                for (int v : placeTo[i]) o.writeShort(v);
            }
            o.writeShort(handlers.length);
            for (int[] h : handlers) for (int v : h) o.writeShort(v);
            o.close();
        }

        void layer(DataOutputStream o, int mode, String image, int x, int y, short[] tiles) throws IOException {
            o.writeByte(mode);
            o.writeUTF(image);
            o.writeShort(x);
            o.writeShort(y);
            if (mode == 1) {
                for (int i = 0; i < cols * rows; i++) o.writeShort(tiles == null ? 0 : tiles[i]);
            }
        }
    }

    static final int[] PERSON_BOX = {-8, -12, 16, 14};
    static final int[] OBJECT_BOX = {-12, -14, 24, 20};
    /**
     * NO_HIT also serves as the box of records that need none, such as the hint icon and door 17.
     */
    static final int[] NO_HIT = {0, 0, 0, 0};

    /** The party: hero and two followers, all starting at (x, y). */
    static void party(Stage s, int x, int y) throws IOException {
        s.entity(1, 1, 1, AV | HERO, x, y, PERSON_BOX, NO_HIT, 0);
        s.entity(2, 1, 1, AV | HERO, x, y, PERSON_BOX, NO_HIT, 1);
        s.entity(3, 1, 1, AV | HERO, x, y, PERSON_BOX, NO_HIT, 2);
        s.entity(4, 0, 3, VISIBLE | HINT, x, y - 40, NO_HIT, NO_HIT);
    }

    static void stage0() throws IOException {
        Stage s = new Stage(30, 40);
        for (int c = 10; c < 14; c++) for (int r = 16; r < 19; r++) s.wall(c, r);
        s.tree(4, 8);
        s.tree(5, 8);
        // Index 0 is empty; records and write pick entries by index, e.g. the conversation's 6 and
        // the hint 9.
        String[] texts = {"", "阿牛", "今天天气真好啊", "小翠", "听说山里有妖怪", "路边有一瓶药", "前方是山门，小心山贼",
                "石碑上刻着：山高水长", "山贼被打跑了", "去山门找石符，打开机关", "你好，少侠"};
        party(s, 120, 120);                                                   // 0-3
        s.entity(5, 1, 1, AV | PERSON, 200, 200, PERSON_BOX, NO_HIT, 1, 0, 32, 1, 2);   // 4 walks up/down
        s.entity(5, 2, 1, AV | PERSON, 340, 120, PERSON_BOX, NO_HIT, 0, 1, 32, 3, 4);   // 5 walks left/right
        s.entity(6, 0, 1, AV | CHEST, 60, 240, OBJECT_BOX, NO_HIT, 1, 50, 3, 2, 2, 0, 0, 0, 0, 0);   // 6 chest
        s.entity(6, 0, 1, AV | CHEST, 400, 240, OBJECT_BOX, NO_HIT, 1, 100, 3, 3, 0, 0, 0, 0, 1, 1); // 7 locked
        s.entity(7, 0, 1, AV | PICKUP, 180, 330, OBJECT_BOX, NO_HIT, 3, 5);            // 8 key pickup
        s.entity(24, 0, 1, AV | CHEST, 240, 330, OBJECT_BOX, NO_HIT, 0, 3, 5);         // 9 item
        s.entity(11, 0, 1, AV | PENDING_TALK, 120, 400, OBJECT_BOX, NO_HIT, 6);        // 10 conversation
        s.entity(5, 1, 1, AV | TALK, 300, 60, PERSON_BOX, NO_HIT);                    // 11 talker
        s.entity(8, 0, 1, AV | ENEMY, 360, 420, PERSON_BOX, NO_HIT, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0); // 12
        s.entity(8, 0, 1, AV | ENEMY, 100, 560, PERSON_BOX, NO_HIT, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0);         // 13
        // Params 1, 160, 60, 1 are read back as target stage, x, y and animation.
        s.entity(9, 0, 1, AV | TRIGGER, 440, 600, OBJECT_BOX, NO_HIT, 1, 160, 60, 1);  // 14 to stage 1
        // Same layout, arriving at (260, 320) with animation 0; the final 1 matches the itemIds
        // index the stage-change test hands over.
        s.entity(10, 4, 1, AV | MECHANISM, 300, 600, OBJECT_BOX, NO_HIT, 1, 260, 320, 0, 1); // 15 needs 石符
        // 17 is the next record's index, so the plate and its door must stay in this order.
        s.entity(12, 0, 1, AV | DOOR_TOGGLE, 200, 480, OBJECT_BOX, NO_HIT, 17);        // 16 plate
        s.entity(10, 4, 1, AV, 240, 470, NO_HIT, NO_HIT);                              // 17 its door
        s.entity(13, 0, 1, AV | SWITCH, 60, 480, OBJECT_BOX, NO_HIT);                  // 18 transfer
        s.entity(14, 0, 1, AV | EVENTS, 400, 60, OBJECT_BOX, NO_HIT);                  // 19 tablet
        // The three place rows follow the trigger layout, and the last keeps stage 0 with -1 for
        // x, y and animation.
        s.write("stage0.dat", "青石村", 9, texts, new String[] {"山门", "山顶", "村口"},
                new int[][] {{1, 160, 60, 1}, {1, 260, 320, 0}, {0, -1, -1, -1}},
                new int[][] {{4, 14, 19, 7}, {12, 8, -1, 8}});
    }

    static void stage1() throws IOException {
        Stage s = new Stage(20, 24);
        for (int c = 6; c < 9; c++) s.wall(c, 12);
        String[] texts = {"", "守山人", "石符在那边的箱子里"};
        party(s, 160, 160);                                                   // 0-3
        s.entity(9, 0, 1, AV | TRIGGER, 40, 340, OBJECT_BOX, NO_HIT, 0, 400, 560, 1);  // 4 back to stage 0
        s.entity(5, 1, 1, AV | PERSON, 240, 120, PERSON_BOX, NO_HIT, 1, 0, 24, 1, 2);   // 5
        s.entity(6, 0, 1, AV | CHEST, 120, 300, OBJECT_BOX, NO_HIT, 3, 6, 1, 20, 0, 0, 0, 0, 0, 0); // 6 石符
        s.entity(13, 0, 1, AV | SWITCH, 280, 300, OBJECT_BOX, NO_HIT);                 // 7 transfer
        // Hint -1 and no handlers; the second place arrives at (400, 100) on stage 0 with
        // animation 1.
        s.write("stage1.dat", "山门", -1, texts, new String[] {"青石村", "石碑"},
                new int[][] {{0, -1, -1, -1}, {0, 400, 100, 1}}, new int[][] {});
    }
}
