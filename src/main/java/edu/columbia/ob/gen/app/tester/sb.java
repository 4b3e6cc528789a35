/*
 * Prints for lengths 2 to 19 the cube root of 8 minus length, then 1.5 to that power.
 */
package edu.columbia.ob.gen.app.tester;

public class sb {

	public static void main(String[] args) {
		for (int length = 2; length < 20; length++) {
			double score = Math.cbrt(8 - length);
			System.out.print(length + ": " + score + "  --  ");
			score = Math.pow(1.5, score);
			System.out.println(score);
		}
	}

}
