package TelveTra;

interface TagContainer {}
