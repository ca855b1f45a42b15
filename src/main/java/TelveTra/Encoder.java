package TelveTra; class Encoder {}
