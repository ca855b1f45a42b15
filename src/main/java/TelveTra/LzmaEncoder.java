package TelveTra; class LzmaEncoder {}
