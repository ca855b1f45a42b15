package TelveTra;

interface ByteSource {}
