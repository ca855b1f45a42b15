package TelveTra; class CopyCoder {}
