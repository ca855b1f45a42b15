package TelveTra; class DeflateCoder {}
