/*
 * Plain holder of right, middle and left weights and widths, all starting at -1 with isValid
 * false.
 */
package com.si.sk.ime.server;

class MiniKbWeights {
 public float rightWeight;
 public float rightWidth;
 public float middleWeight;
 public float middleWidth;
 public float leftWeight;
 public float leftWidth;
 public boolean isValid;

 MiniKbWeights(){

  rightWeight =
  rightWidth =
  middleWeight=
  middleWidth =
  leftWeight  =
  leftWidth   = -1;

  isValid = false;
 };
} ;
