package TelveTra; class CoderOutput {}
