package TelveTra; class FilterCoder {}
