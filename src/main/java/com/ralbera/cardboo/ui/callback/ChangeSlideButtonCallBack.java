package com.ralbera.cardboo.ui.callback;

 /**
  * Lets a view ask its owner to show the slide after or before pos.
  */
 public interface ChangeSlideButtonCallBack
	{
		/**
		 * @Title: showNextSlide 
		 * @Description: 显示下一个Slide
		 */
		public void showNextSlide(int pos);
		
		/**
		 * @Title: showPreviousSlide 
		 * @Description: 显示上一个Slide
		 */
		public void showPreviousSlide(int pos);
	}
