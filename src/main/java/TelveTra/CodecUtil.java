package TelveTra; class CodecUtil {}
