package TelveTra; class AesCoder {}
