package TelveTra; class Lzma2Encoder {}
