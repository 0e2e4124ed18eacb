package unnamed;

import java.util.Random;

public final class RandomUtil {
	private static Random random = new Random();

	/* 0..n-1 */
	public static int nextInt(int n) {
		return RandomUtil.random.nextInt(n);
	}

	/* lo..hi, both ends included */
	public static int range(int lo, int hi) {
		return lo + RandomUtil.random.nextInt(hi - lo + 1);
	}

	/**
	 * Draws an index in proportion to its weight; a zero weight is never drawn.
	 */
	public static int pickIndex(byte[] weights) {
		int total = 0;
		for (int i = 0; i < weights.length; i++) {
			total += weights[i];
		}
		int draw = RandomUtil.random.nextInt(total);
		int i = 0;
		while (draw >= weights[i]) {
			draw -= weights[i];
			i++;
		}
		return i;
	}

	/**
	 * Moves current toward target by step, in either direction, never past it.
	 */
	public static int approach(int current, int target, int step) {
		if (current < target) {
			return Math.min(current + step, target);
		}
		return Math.max(current - step, target);
	}
}
