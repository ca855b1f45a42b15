package TelveTra; class BZip2Coder {}
