/**
 * A monster in a fight, with the status flags drawMonsterCard shows.
 */
public class Npc extends Character {
   public boolean flagHidden;
   public boolean flagTalked;
   public boolean flagGift;
   public boolean flagQuest;
   public boolean flagSeen;
   public boolean flagSaved;
   public boolean flagRecruited;
   public int exp;
   public int gold;
}
