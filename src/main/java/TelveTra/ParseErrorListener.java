package TelveTra;

interface ParseErrorListener {}
