duration 0.5
