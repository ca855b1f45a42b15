package TelveTra; class CoderInput {}
