package TelveTra;

interface ExecutableElement {}
