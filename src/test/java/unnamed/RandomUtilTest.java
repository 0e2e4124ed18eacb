/*
 * Checks that RandomUtil's approach stops at the target from either side, that range covers both
 * ends, and that pickIndex never draws a zero weight.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RandomUtilTest {
	@Test
	void approachStepsBothWaysWithoutOvershoot() {
		// approach(3, 10, 5) gives min(8, 10) = 8, and the next line gives min(13, 10) = 10.
		assertEquals(8, RandomUtil.approach(3, 10, 5));
		assertEquals(10, RandomUtil.approach(8, 10, 5));
		assertEquals(5, RandomUtil.approach(10, 3, 5));
		assertEquals(3, RandomUtil.approach(5, 3, 5));
	}

	@Test
	void rangeIncludesBothEndsAndPickIndexSkipsZeroWeights() {
		boolean[] seen = new boolean[3];
		boolean[] picked = new boolean[4];
		for (int i = 0; i < 300; i++) {
			int n = RandomUtil.range(1, 2);
			assertTrue(n >= 1 && n <= 2);
			seen[n] = true;
			// The weights sum to 10, so draws 0..4 give index 1 and draws 5..9 give index 3.
			int index = RandomUtil.pickIndex(new byte[]{0, 5, 0, 5});
			assertTrue(index == 1 || index == 3);
			picked[index] = true;
		}
		assertTrue(seen[1] && seen[2] && picked[1] && picked[3]);
	}
}
