import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One stage: its map, entities, texts, transfer places and event handlers, read from
 * /stage<n>.dat, with the camera that follows the hero.
 *
 * Stage layout (DataInputStream): UTF title; short hint text index (-1 none); short cols,
 * rows, tileW, tileH; byte layer count, then per layer a byte mode, a UTF picture name, short
 * offsetX and offsetY and, for mode 1, cols * rows tile shorts; cols * rows terrain bytes; short
 * text count and the UTF texts; byte sheet count, then per sheet a byte kind and a UTF sheet
 * name; short entity count and the entity records (GameEntity.load); byte place count, then per
 * place a UTF name and short stage, x, y, animation; short handler count, then per handler short
 * event, kind, entity (-1 any) and text index.
 */
public class GameWorld {
   /**
    * Index into texts of a conversation waiting to be shown, or -1.
    */
   public static int pendingTalk = -1;
   private int shownTalk = -1;
   public int stage;
   public String title;
   public TileMap map;
   public String[] texts;
   public GameEntity[] entityPool;
   public int entityCount;
   // 队伍：slots[0] 是主角，其余跟随
   public GameEntity[] slots = new GameEntity[3];
   public GameEntity hero;
   public GameEntity companion;
   public int cameraX;
   public int cameraY;
   public int viewW = 240;
   public int viewH = 320;
   public int worldWidth;
   public int worldHeight;
   public int eventKind;
   public int eventSub;
   public int eventAnim;
   public int otherKind;
   public int otherSub;
   public int otherAnim;
   public String[] placeNames;
   public short[][] places;
   private short[][] handlers;
   private boolean[] handled;
   private GameEntity[] drawOrder;

   public GameWorld(int stage) {
      this.stage = stage;
      GameEntity.nextSlot = 0;
      try {
         DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/stage" + stage + ".dat"));
         this.title = in.readUTF();
         Assets.talkIndex = in.readShort();
         this.map = new TileMap();
         this.map.cols = in.readShort();
         this.map.rows = in.readShort();
         this.map.tileW = in.readShort();
         this.map.tileH = in.readShort();
         int cells = this.map.cols * this.map.rows;
         this.map.layerCount = in.readByte();
         this.map.layers = new MapLayer[this.map.layerCount];
         for(int i = 0; i < this.map.layerCount; ++i) {
            MapLayer layer = new MapLayer();
            layer.map = this.map;
            layer.mode = in.readByte();
            layer.image = Assets.loadImage("/" + in.readUTF());
            layer.offsetX = in.readShort();
            layer.offsetY = in.readShort();
            if (layer.mode == 1) {
               layer.tiles = new short[cells];
               for(int c = 0; c < cells; ++c) {
                  layer.tiles[c] = in.readShort();
               }
            }
            this.map.layers[i] = layer;
         }
         this.map.terrainGrid = new TerrainGrid();
         this.map.terrainGrid.cells = new byte[cells];
         in.readFully(this.map.terrainGrid.cells);
         this.worldWidth = this.map.cols * this.map.tileW;
         this.worldHeight = this.map.rows * this.map.tileH;
         this.texts = new String[in.readShort()];
         for(int i = 0; i < this.texts.length; ++i) {
            this.texts[i] = in.readUTF();
         }
         Assets.dialogText = Assets.talkIndex < 0 ? "" : this.texts[Assets.talkIndex];
         SpriteSheet[] sheets = new SpriteSheet[256];
         for(int i = in.readByte(); i > 0; --i) {
            int kind = in.readUnsignedByte();
            sheets[kind] = new SpriteSheet(in.readUTF(), 0, true);
         }
         this.entityCount = in.readShort();
         this.entityPool = new GameEntity[this.entityCount];
         this.drawOrder = new GameEntity[this.entityCount];
         for(int i = 0; i < this.entityCount; ++i) {
            GameEntity e = new GameEntity(this);
            e.load(in);
            e.subKind = (short)i;
            e.sprites = sheets[e.kind];
            e.setAnimation(e.animation, true);
            this.entityPool[i] = e;
         }
         this.placeNames = new String[in.readByte()];
         this.places = new short[this.placeNames.length][4];
         for(int i = 0; i < this.placeNames.length; ++i) {
            this.placeNames[i] = in.readUTF();
            for(int j = 0; j < 4; ++j) {
               this.places[i][j] = in.readShort();
            }
         }
         this.handlers = new short[in.readShort()][4];
         this.handled = new boolean[this.handlers.length];
         for(int i = 0; i < this.handlers.length; ++i) {
            for(int j = 0; j < 4; ++j) {
               this.handlers[i][j] = in.readShort();
            }
         }
         in.close();
      } catch (IOException e) {
         throw new RuntimeException("stage " + stage + ": " + e);
      }
      for(int i = 0; i < this.entityCount; ++i) {
         this.entityPool[i].init();
      }
      this.hero = this.slots[0];
      for(int i = 1; i < this.slots.length; ++i) {
         if (this.slots[i] != null) {
            this.slots[i].setTemplate(this.slots[i - 1]);
         }
      }
   }

   /**
    * Puts the hero at (x, y) facing anim; -1 keeps the stage's own. In the air phase the hero
    * stays in the air. The followers start again from the hero.
    */
   public void placeHero(int x, int y, int anim) {
      if (x >= 0) {
         this.hero.posX = x;
      }
      if (y >= 0) {
         this.hero.posY = y;
      }
      if (GameEntity.phase == 2) {
         this.hero.terrain = 8;
         this.hero.layer = GameEntity.DEFAULT_LAYER;
         if (anim < 0) {
            anim = this.hero.animation % 8 + 8;
         }
      }
      if (anim >= 0) {
         this.hero.setAnimation(anim, true);
      }
      for(int i = 1; i < this.slots.length; ++i) {
         if (this.slots[i] != null) {
            this.slots[i].setTemplate(this.slots[i - 1]);
            this.slots[i].visible = GameEntity.phase == 0;
         }
      }
      this.followHero();
   }

   public void update() {
      int talk = pendingTalk;
      pendingTalk = -1;
      // A conversation shows once while its trigger is touched; leaving it lets it show again.
      if (talk >= 0 && talk != this.shownTalk) {
         this.showDialog(-1, talk, this.title, null);
      }
      this.shownTalk = talk;
      for(int i = 0; i < this.entityCount; ++i) {
         GameEntity e = this.entityPool[i];
         if (e.active) {
            if (e.template == null) {
               e.update();
            }
            // A stage change from inside update() leaves this world behind.
            if (Assets.world != this) {
               return;
            }
            e.move();
         }
      }
      this.followHero();
   }

   public void followHero() {
      this.cameraX = ArrayUtils.clamp(this.hero.posX - this.viewW / 2, 0, Math.max(0, this.worldWidth - this.viewW));
      this.cameraY = ArrayUtils.clamp(this.hero.posY - this.viewH / 2, 0, Math.max(0, this.worldHeight - this.viewH));
      this.map.scrollX = this.cameraX;
      this.map.scrollY = this.cameraY;
   }

   /**
    * Draws the map and the entities, and advances their animations.
    */
   public void render(Graphics g) {
      // A stage change during update() leaves this world behind; the new one is drawn instead.
      if (Assets.world != this) {
         Assets.world.render(g);
         return;
      }
      this.paint(g, true);
   }

   /**
    * Map layers, then active and visible entities by layer and y, then the scenery that stands
    * in front of the hero on the ground.
    */
   void paint(Graphics g, boolean advance) {
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      for(int i = 0; i < this.map.layerCount; ++i) {
         this.map.drawLayer(g, i);
      }
      GameEntity[] order = this.drawOrder;
      int count = 0;
      for(int i = 0; i < this.entityCount; ++i) {
         GameEntity e = this.entityPool[i];
         if (e.active && e.visible && e.sprites != null) {
            int at = count++;
            while(at > 0 && (order[at - 1].layer > e.layer || order[at - 1].layer == e.layer && order[at - 1].posY > e.posY)) {
               order[at] = order[at - 1];
               --at;
            }
            order[at] = e;
         }
      }
      for(int i = 0; i < count; ++i) {
         order[i].draw(g, this.cameraX, this.cameraY);
         if (advance) {
            order[i].advanceFrame();
         }
      }
      if (GameEntity.phase == 0) {
         for(int i = 1; i < this.map.layerCount; ++i) {
            if (this.map.layers[i].mode == 1) {
               this.hero.drawTileLayer(i, g);
            } else {
               this.hero.drawClippedLayer(i, g);
            }
         }
      }
   }

   /**
    * Shows the world as it stands, without advancing it.
    */
   public void refresh() {
      this.followHero();
      this.paint(Assets.graphics, false);
      Assets.ui.flushFrame();
   }

   /**
    * Fades the map to color over the given number of frames.
    */
   public void drawScene(Graphics g, int frames, int color) {
      for(int step = 1; step <= frames; ++step) {
         this.paint(g, false);
         UiRenderer.fillPatternRect(g, 0, 0, 240, 320, (step * 255 / frames) << 24 | color & 16777215);
         GameUi.nextFrame();
      }
   }

   /**
    * True while nothing else holds the hero: no fight and no conversation waiting.
    */
   public boolean canAct() {
      return ActionHelper.pendingAction == null && pendingTalk < 0;
   }

   /**
    * Back to the map after a menu or a fight: keys held in it are dropped.
    */
   public void closeMenu() {
      UiCanvas.resetKeys();
      GameUi.slideOffset = 0;
      this.followHero();
   }

   /**
    * Runs the handlers this stage holds for event id and the entity in eventKind/eventSub; each
    * shows its text once per visit.
    */
   public void fireEvent(int id) {
      if (ActionHelper.pendingAction != null) {
         return;
      }
      for(int i = 0; i < this.handlers.length; ++i) {
         short[] h = this.handlers[i];
         if (!this.handled[i] && h[0] == id && h[1] == this.eventKind && (h[2] < 0 || h[2] == this.eventSub)) {
            this.handled[i] = true;
            this.showDialog(-1, h[3], this.title, null);
         }
      }
   }

   /**
    * A dialog over the map until confirm. face >= 0 shows that party member's picture; a null
    * text shows texts[index].
    */
   public void showDialog(int face, int index, String title, String text) {
      if (text == null) {
         text = this.texts[index];
      }
      Graphics g = Assets.graphics;
      UiCanvas.resetKeys();
      do {
         this.paint(g, false);
         UiRenderer.drawSpeechBox(g);
         int top = 320 - GameUi.bottomBarHeight;
         if (face >= 0) {
            Image image = Assets.loadImage("/ui_ren_" + face + ".png");
            g.drawImage(image, 4, top, UiCanvas.anchorBottomLeft);
         }
         Assets.ui.drawColoredText(g, title, 10, top + 8, 0, 16776960);
         g.setColor(16777215);
         UiRenderer.drawWrappedText(g, text, 120, top + 26, 220, UiCanvas.anchorTopCenter, 2);
         GameUi.nextFrame();
      } while(!UiCanvas.isConfirmPressed());
      UiCanvas.resetKeys();
   }
}
