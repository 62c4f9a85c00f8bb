/* Base of the generated H5 pages: places an element given in design pixels (old_w wide) on the
   window, scaled to the window width. */
var JP = {
	scale: function () {
		return window.innerWidth / old_w;
	},
	place: function (el, left, top, w, h) {
		var s = JP.scale();
		el.style.position = "absolute";
		el.style.left = (left * s) + "px";
		el.style.top = (top * s) + "px";
		el.style.width = (w * s) + "px";
		el.style.height = (h * s) + "px";
	}
};
