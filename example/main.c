/* Example program for the concrete interpreter. */
int g;
int count;
float ratio;
int table[5];

int sum(int v[], int n) {
	int i;
	int s;
	s = 0;
	for (i = 0; i < n; i++) {
		if (v[i] < 0)
			continue;
		s = s + v[i];
	}
	return s;
}

void fill() {
	int i;
	i = 0;
	while (i < 5) {
		table[i] = i * 3 - 4;
		i++;
	}
}

int main() {
	int a;
	int b;
	int k;
	int neg;
	int local[3];
	fill();
	g = sum(table, 5);
	a = 17 / 5;
	b = 17 % 5;
	neg = -a;
	do {
		count++;
	} while (count < 4);
	local[0] = g;
	local[1] = a + b;
	local[2] = local[0] - local[1];
	k = local[2] / 5;
	switch (k) {
	case 1:
		a = a + 1;
	case 2:
		a = a + 10;
	case 3:
		a = a + 100;
		break;
	default:
		a = 0;
	}
	switch (b) {
	case 7:
		b = 0;
		break;
	default:
		b = b + 1000;
	}
	if (a > 100 && !(b < 0) || neg == 0) {
		ratio = 1.5;
	} else {
		ratio = 0.5;
	}
	ratio = ratio * 2.5 + a / 4.0;
	return 0;
}
