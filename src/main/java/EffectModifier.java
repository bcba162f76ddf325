/**
 * What a skill does to one target: type is the skill's effect (0 damage, 3 sleep, 4 freeze,
 * 5 poison, 6 heal, 9 falls to restore the others; other types change a stat by value percent),
 * damage the hp change when it lands (negative hurts), turns how long a status lasts, applied
 * whether the status took hold.
 */
public class EffectModifier {
	boolean applied;
	int damage;
	int turns;
	int type;
	int value;
}
