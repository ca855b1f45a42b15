package TelveTra;

interface SetCommand {}
