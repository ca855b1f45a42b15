package TelveTra;

interface Closeable {}
