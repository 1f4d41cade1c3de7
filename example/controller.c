/*
 * Cyclic program of the examples: init runs once, controller at every cycle.
 * The inputs and LIMIT (a const global) are declared by the harness, not here.
 */
int control;
int steps;
float level;
int history[3];

void init() {
	steps = 0;
	level = 1.0;
}

void record() {
	history[2] = history[1];
	history[1] = history[0];
	history[0] = control;
}

void controller() {
	if (input > 0) {
		if (perception < LIMIT) {
			control = 2;
		} else if (perception > 6) {
			control = -2;
		} else {
			control = 1;
		}
	} else {
		control = 0;
	}
	record();
	level = level * 0.5 + perception;
	steps = steps + 1;
}
