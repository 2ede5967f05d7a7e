/*
 * Chooses the icon resource shown for a score, stepping through sets of five love, diamond, blue
 * and golden icons as the score rises.
 */
package sup.webdao.framework;

import sup.yao.m.R;

public class ScoreUtility {
	/*
	 * divide the favorite according to score
	 * */
	
	public static int getIconRID(int score) {
		// love1 is also the fallback: 200 gives tier 20 and -15 gives tier -1, neither matched, so
		// both return love1; -5 gives tier 0 because integer division truncates toward zero.
		int rid = R.drawable.love1;
		// Each 10 points is one tier: 0–9 gives love1, 57 gives diamond1, 190–199 gives golden5.
		int t = score / 10;
		switch (t) {
			case 0:
				rid = R.drawable.love1;
				break;
			case 1:
				rid = R.drawable.love2;
				break;
			case 2:
				rid = R.drawable.love3;
				break;
			case 3:
				rid = R.drawable.love4;
				break;
			case 4:
				rid = R.drawable.love5;
				break;
			case 5:
				rid = R.drawable.diamond1;
				break;
			case 6:
				rid = R.drawable.diamond2;
				break;
			case 7:
				rid = R.drawable.diamond3;
				break;
			case 8:
				rid = R.drawable.diamond4;
				break;
			case 9:
				rid = R.drawable.diamond5;
				break;
			case 10:
				rid = R.drawable.blue1;
				break;
			case 11:
				rid = R.drawable.blue2;
				break;
			case 12:
				rid = R.drawable.blue3;
				break;
			case 13:
				rid = R.drawable.blue4;
				break;
			case 14:
				rid = R.drawable.blue5;
				break;
			case 15:
				rid = R.drawable.golden1;
				break;
			case 16:
				rid = R.drawable.golden2;
				break;
			case 17:
				rid = R.drawable.golden3;
				break;
			case 18:
				rid = R.drawable.golden4;
				break;
			case 19:
				rid = R.drawable.golden5;
				break;
		}
		return rid;
	}
	
}
