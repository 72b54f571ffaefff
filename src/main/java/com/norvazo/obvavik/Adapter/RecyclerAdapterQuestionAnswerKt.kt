package com.norvazo.obvavik.Adapter

/* Common Variables */
var userCorrectAnswerCount=0;
/* Common Variables */
