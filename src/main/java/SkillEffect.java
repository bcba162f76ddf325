import javax.microedition.lcdui.Graphics;

/**
 * The light of a skill while its caster is in state 6: rings that widen over each target, one
 * ring a skill level, coloured by the skill's effect.
 */
public class SkillEffect {
	static final int[] COLORS = { 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xB080FF, 0x80E0FF, 0x60FF60, 0xFFF288, 0xFFFFFF, 0xFFFFFF, 0xFF6040 };
	Hero[] targets;
	int type;
	int level;
	/** Frames since the cast began. */
	int age;

	SkillEffect(Hero[] targets, int type, int level) {
		this.targets = targets;
		this.type = type;
		this.level = level < 1 ? 1 : level;
	}

	void draw(Graphics g) {
		g.setColor(type < COLORS.length ? COLORS[type] : 0xFFFFFF);
		for (int i = 0; i < targets.length; i++) {
			Hero t = targets[i];
			for (int k = 0; k < level; k++) {
				int r = age * 3 - k * 6;
				if (r > 0) {
					g.drawArc(t.anchorX - r, t.anchorY - t.height / 2 - r, r * 2, r * 2, 0, 360);
				}
			}
		}
	}
}
