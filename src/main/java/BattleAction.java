/**
 * One queued battle action (game.actionQueue), played in order by BattleScreen.updateBattle:
 * kind 1 attack, 6 skill, 7 swap, 10 defend, 11 item; side -1 when a hero acts, 1 when an enemy
 * does. amount is the change to the target's hp (negative for damage), amounts and effects hold
 * one entry per target of a skill.
 */
public class BattleAction {
	Hero actor;
	int amount;
	int[] amounts;
	boolean critical;
	EffectModifier[] effects;
	/** Damage added to a strike or skill on top of amount. */
	int extra;
	int flag;
	int kind;
	int side;
	int skillId;
	int skillLevel;
	/** The party member a swap brings in. */
	Hero swapIn;
	Hero[] targets;
	/** The battle message's verb; "" for the default one. */
	String text = "";
}
