package TelveTra;

class DataRow {}
