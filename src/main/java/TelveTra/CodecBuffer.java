package TelveTra; class CodecBuffer {}
