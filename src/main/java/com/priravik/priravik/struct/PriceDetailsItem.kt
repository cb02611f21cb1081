package com.priravik.priravik.struct

class PriceDetailsItem
