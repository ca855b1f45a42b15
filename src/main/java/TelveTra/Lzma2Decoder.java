package TelveTra; class Lzma2Decoder {}
