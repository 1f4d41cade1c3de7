/* Explored by SymbolicExample.java: x and y are symbolic, mode starts at 0. */
int x;
int y;
int mode;

void classify() {
	if (x > 5) {
		if (y < 0) {
			mode = 1;
		} else {
			mode = 2;
		}
		if (x < 3) {
			mode = 9;
		}
	} else {
		switch (y) {
		case 0:
			mode = 3;
			break;
		case 1:
			mode = 4;
		default:
			mode = mode + 10;
		}
	}
}
