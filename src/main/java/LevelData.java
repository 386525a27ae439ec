/*
 * Holds a combatant record that is loaded from a binary stream. After loading, HP is rebuilt from
 * level and accuracy is fixed at 100. In battle, pickEnemy rolls each skill's trigger chance in
 * order and stores the winning skill in selectedIndex. getDropItem then turns that id into an
 * Action. onUpdate hides the sprite and its effects and reports the defeat to the battle scene
 * once busyTicks has run out. readData must fill the stats before onEnter refills HP and MP.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class LevelData extends Combatant {

    /**
     * Holds the skill id chosen by pickEnemy. getDropItem passes it with 2 to ActionTable.lookup,
     * and it starts at 0 until a skill is chosen.
     */
    public short selectedIndex = 0;
    public int levelId;
    public short[] enemyIds;
    public short[] bossIds;
    public short[] itemIds;
    public short[] rewardIds;
    /**
     * pickEnemy pairs each entry with skillIds at the same position, so every entry needs a
     * matching skill id.
     */
    public short[] triggerChances;
    public boolean hasBoss = false;
    public boolean hasTimer = false;
    public boolean hasReward = false;
    public boolean isLocked = false;
    public boolean isHidden = false;
    public boolean isRepeatable = false;
    public boolean isScripted = false;
    public boolean isFinal = false;
    public final int MAX_PLAYERS = 3;
    public final int MAX_WAVES = 5;
    public final int DIFFICULTY_LEVELS = 2;
    public final int DEFAULT_DIFFICULTY = 1;

    public LevelData() {
    }

    /**
     * Copies the inherited state through super, passes each array through Utils.copyOf, and copies
     * the flags. selectedIndex is not carried over, so the copy starts at 0.
     */
    public LevelData(LevelData original) {
        super(original);
        this.levelId = original.levelId;
        this.enemyIds = Utils.copyOf(original.enemyIds);
        this.itemIds = Utils.copyOf(original.itemIds);
        this.bossIds = Utils.copyOf(original.bossIds);
        this.rewardIds = Utils.copyOf(original.rewardIds);
        this.triggerChances = Utils.copyOf(original.triggerChances);
        this.hasBoss = original.hasBoss;
        this.hasTimer = original.hasTimer;
        this.hasReward = original.hasReward;
        this.isLocked = original.isLocked;
        this.isHidden = original.isHidden;
        this.isRepeatable = original.isRepeatable;
        this.isScripted = original.isScripted;
        this.isFinal = original.isFinal;
    }

    public void onUpdate(Scene nextScene, Scene currentScene, Combatant panel) {
        // Does nothing while busyTicks is positive. Once it reaches zero or below, it hides the
        // sprite and all four effects and resets the state before reporting.
        if (busyTicks > 0) {
            return;
        }
        sprite.setActive(false);
        hitEffect.setActive(false);
        castEffect.setActive(false);
        buffEffect.setActive(false);
        stateEffect.setActive(false);
        setState(0);
        // A defeat is reported only in the battle scene. A Hero panel is passed through, and any
        // other panel becomes null.
        if (currentScene == SceneManager.battleScene) {
            if (panel instanceof Hero) {
                SceneManager.battleScene.handleDefeat(this, (Hero) panel);
            } else {
                SceneManager.battleScene.handleDefeat(this, null);
            }
        }
    }

    /**
     * Fields are read in the fixed order of the binary record, so reading them in any other order
     * misaligns every later field. On an IOException the fields already read keep their new values
     * and the rest keep their old ones.
     */
    public void readData(DataInputStream in) {
        try {
            super.name = in.readUTF();
            super.description = in.readUTF();
            kind = in.readShort();
            level = in.readShort();
            expReward = in.readShort();
            moneyReward = in.readShort();
            super.attributes = in.readInt();
            baseMaxHp = in.readShort();
            baseMaxMp = in.readShort();
            attack = in.readShort();
            defense = in.readShort();
            accuracy = in.readShort();
            evasion = in.readShort();
            agility = in.readShort();
            critical = in.readShort();
            magicAttack = in.readShort();
            magicDefense = in.readShort();
            luck = in.readShort();
            fireResist = in.readShort();
            waterResist = in.readShort();
            windResist = in.readShort();
            earthResist = in.readShort();
            lightResist = in.readShort();
            darkResist = in.readShort();
            // Each list length is a single signed byte, so one list can hold at most 127 entries.
            int count = in.readByte();
            skillIds = new short[count];
            for (int i = 0; i < skillIds.length; i++) {
                skillIds[i] = in.readShort();
            }
            count = in.readByte();
            triggerChances = new short[count];
            for (int i = 0; i < triggerChances.length; i++) {
                triggerChances[i] = in.readShort();
            }
            lootMask = in.readInt();
            levelId = in.readShort();
            count = in.readByte();
            enemyIds = new short[count];
            for (int i = 0; i < enemyIds.length; i++) {
                enemyIds[i] = in.readShort();
            }
            count = in.readByte();
            itemIds = new short[count];
            for (int i = 0; i < itemIds.length; i++) {
                itemIds[i] = in.readShort();
            }
            count = in.readByte();
            bossIds = new short[count];
            for (int i = 0; i < bossIds.length; i++) {
                bossIds[i] = in.readShort();
            }
            count = in.readByte();
            rewardIds = new short[count];
            for (int i = 0; i < rewardIds.length; i++) {
                rewardIds[i] = in.readShort();
            }
            super.note = in.readUTF();
            aiType = (short) in.readByte();
            this.hasBoss = in.readBoolean();
            this.hasTimer = in.readBoolean();
            this.hasReward = in.readBoolean();
            this.isLocked = in.readBoolean();
            this.isHidden = in.readBoolean();
            this.isRepeatable = in.readBoolean();
            this.isScripted = in.readBoolean();
            this.isFinal = in.readBoolean();
        } catch (IOException ex) {
        }
        // debug flag 0x40 multiplies both rewards by ten
        if ((GameConfig.debugFlags & 64) != 0) {
            moneyReward *= 10;
            expReward *= 10;
        }
        // Any HP value read from the stream is replaced by a level formula, e.g. level 5 gives
        // 5*20+140 = 240. Accuracy is likewise forced to 100, and both happen even if reading
        // stopped part way.
        baseMaxHp = level * 20 + 140;
        accuracy = 100;
    }

    public void onEnter() {
        super.onEnter();
        // This runs after super.onEnter, so HP and MP are refilled to whatever effective maxima
        // super.onEnter leaves.
        hp = effectiveMaxHp;
        mp = effectiveMaxMp;
    }

    // 0 when not acting, 1 for a plain action, 2 when a skill was chosen into selectedIndex
    public int pickEnemy(boolean forceSpawn) {
        if (forceSpawn) {
            if (triggerChances.length > 0) {
                for (int i = 0; i < triggerChances.length; i++) {
                    // A silenced combatant with any trigger chances falls back to a plain action
                    // at the first check.
                    if (silenceTurns > 0) {
                        return 1;
                    }
                    // Skills are tried in list order, and the first one that passes both the roll
                    // and canUse wins. Debug flag 0x40 makes every roll pass, which leaves canUse
                    // as the only test.
                    if ((Utils.random(99) < triggerChances[i] || (GameConfig.debugFlags & 64) != 0)
                            && canUse(2, ActionTable.lookup(2, skillIds[i]))) {
                        selectedIndex = skillIds[i];
                        return 2;
                    }
                }
            }
            // Reached when no skill passed or when the chance list is empty.
            return 1;
        }
        return 0;
    }

    public void handleAction(int actionId) {
        switch (actionId) {
            case 0:
                // Action 0 plays animation 0 at the home position and moves the combatant back
                // there.
                sprite.play(actionId, false, false, true, false, homeX, homeY);
                moveTo(homeX, homeY);
                break;
            case 2:
                // Actions 2 and 3 play animations 1 and 2, but only when frozenTurns is zero or
                // below.
                if (frozenTurns > 0) {
                    break;
                }
                sprite.play(1, true, false, false, false, homeX, homeY);
                break;
            case 3:
                if (frozenTurns > 0) {
                    break;
                }
                sprite.play(2, true, false, false, false, homeX, homeY);
                break;
            case 4:
            case 7:
            case 8:
                // If the current animation is 5 or higher it stays on 5; otherwise it plays 0.
                // Both play at the current sprite position rather than at home.
                if (sprite.getCurrentAnimation() >= 5) {
                    sprite.play(5, true, false, false, false, sprite.x, sprite.y);
                } else {
                    sprite.play(0, true, false, false, false, sprite.x, sprite.y);
                }
                break;
            case 9:
            case 13:
                sprite.play(3, true, false, false, false, sprite.x, sprite.y);
                break;
            default:
                sprite.play(0, false, false, false, false, sprite.x, sprite.y);
                break;
        }
    }

    public Action getDropItem(boolean forceDrop) {
        // forceDrop is ignored, and the result depends only on selectedIndex. It names a newly
        // chosen skill only after pickEnemy has returned 2.
        return ActionTable.lookup(2, selectedIndex);
    }

    public Action getSprite(Scene scene, boolean forceSpawn) {
        // Returns null whatever the arguments.
        return null;
    }
}
