package TelveTra; class CoderOutputList {}
