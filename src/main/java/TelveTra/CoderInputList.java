package TelveTra; class CoderInputList {}
